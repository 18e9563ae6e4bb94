/*
 * A logging sink contract taking a numeric level, a tag and a message.
 */
package com.uc.falcon.base;

public interface ILogger {
    void log(int level, String tag, String msg);
}

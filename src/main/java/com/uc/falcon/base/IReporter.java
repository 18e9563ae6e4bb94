/*
 * An event sink contract taking a type, a code, a description and untyped data.
 */
package com.uc.falcon.base;

public interface IReporter {
    void onEvent(int type, int code, String desc, Object data);
}

/*
 * Logs the tag as an error under "MonkeyUtil" and returns true for a test build; otherwise returns
 * false without logging.
 */
package com.calbenor.base.app;

import com.calbenor.base.util.log.Logger;

public class MonkeyChecker {

    public static boolean logIfMonkeyRun(String tag) {
        if (AppSettings.isTestBuild()) {
            Logger.error("MonkeyUtil", tag);
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Writes engine log lines to the Android log under the tag "Falcon-" followed by the given tag.
 */
package com.uc.falcon.defaults;

import android.util.Log;

import com.uc.falcon.base.ILogger;

public class DefaultLogger implements ILogger {
    @Override
    public void log(int level, String tag, String msg) {
        // Level 0 maps to VERBOSE (2) and level 4 to ERROR (6); levels outside that range are
        // clamped, and a null msg prints as "null".
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level + 2)), "Falcon-" + tag, String.valueOf(msg));
    }
}

/*
 * Formats messages in the English locale and sends them to the shared Logger under the tag
 * "Record"; warn goes to Logger.error like error does.
 */
package com.ali.android.record;

import com.calbenor.base.util.log.Logger;

import java.util.Locale;

/**
 * The record module's log, with printf-style messages under one tag.
 */
public class RecordLogger {

    private static final String TAG = "Record";

    public static void log(String message) {
        Logger.debug(TAG, message);
    }

    public static void debug(String format, Object... args) {
        Logger.debug(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Logger.info(TAG, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Logger.error(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Logger.error(TAG, format(format, args));
    }

    /**
     * With no arguments the text passes through unformatted, so a message such as "100% done"
     * cannot throw on its stray '%'.
     */
    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(Locale.ENGLISH, format, args);
    }
}

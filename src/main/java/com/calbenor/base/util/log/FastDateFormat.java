/*
 * Stores only the pattern and builds a new SimpleDateFormat on every format call, which keeps
 * shared instances free of the per-call state SimpleDateFormat holds.
 */
package com.calbenor.base.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date format that may be shared between threads.
 */
public class FastDateFormat {
    private final String pattern;

    private FastDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public static FastDateFormat getInstance(String pattern) {
        return new FastDateFormat(pattern);
    }

    public String format(long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}

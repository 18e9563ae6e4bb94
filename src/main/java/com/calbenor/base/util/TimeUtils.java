/*
 * Clock and formatting helpers that use two clocks: now and elapsedRealtime count from boot, while
 * isOlderThanDay and the format methods use wall-clock time, so their values must not be mixed.
 */
package com.calbenor.base.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static long now() {
        return elapsedRealtime();
    }

    /**
     * True when the wall-clock time given is a day or more ago; 0 always counts as old.
     */
    public static boolean isOlderThanDay(long time) {
        return System.currentTimeMillis() - time >= DAY;
    }

    public static String currentDateTimeString() {
        // A new SimpleDateFormat is built on each call, because that class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String currentTimeString() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    public static String formatDuration(long seconds) {
        // For example, 3725 seconds gives "01:02:05".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}

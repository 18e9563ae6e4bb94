/*
 * Static wrappers over android.util.Log at debug, info, warn and error levels; the overloads
 * without a tag use the fixed TAG, and log and debug behave identically. Messages with arguments
 * go through format, which does not throw when the pattern and arguments don't match. Section
 * timing keeps its start per thread, while markTime keeps one start shared by all threads.
 */
package com.garbeto.media.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Logging of the media library. A message with arguments is a format string; with a tag first it
 * is logged under that tag. begin()/end() and markTime()/logElapsed() log elapsed times.
 */
public class Logger {
    private static final String TAG = "LfMedia";
    private static final ThreadLocal<Long> sectionStart = new ThreadLocal<>();
    private static volatile long markedTime;

    /**
     * With no arguments the text is used as is, with null becoming "null". If the pattern and
     * arguments don't fit, the arguments are appended after spaces instead: ("%d", "x") gives "%d
     * x".
     */
    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            StringBuilder builder = new StringBuilder(String.valueOf(format));
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
            return builder.toString();
        }
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void log(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    /**
     * i and e log the message unformatted, so a % in it is kept as written.
     */
    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Starts timing a section on this thread; end() logs how long it took.
     */
    public static void begin() {
        sectionStart.set(System.nanoTime());
    }

    public static void end(String section) {
        Long start = sectionStart.get();
        if (start != null) {
            // Integer division truncates to whole milliseconds, so 2.9 ms logs as 2ms.
            Log.d(TAG, section + " took " + (System.nanoTime() - start) / 1000000 + "ms");
            // Because the start is removed, a second end without a new begin logs nothing, and so
            // does an end on a thread other than the one that called begin.
            sectionStart.remove();
        }
    }

    /**
     * One value for the whole process: a markTime on any thread moves the mark for every later
     * logElapsed.
     */
    public static void markTime() {
        markedTime = System.nanoTime();
    }

    public static void logElapsed(String message) {
        // Before any markTime the mark is 0, so the figure is measured from nanoTime's own
        // arbitrary origin.
        Log.d(TAG, message + ": " + (System.nanoTime() - markedTime) / 1000000 + "ms since mark");
    }

    /**
     * Logs the method that called it.
     */
    public static void trace() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Takes the frame at fixed index 3 of the current stack; the length check avoids an
        // out-of-range index on a shallow stack.
        if (stack.length > 3) {
            Log.d(TAG, "trace " + stack[3].getClassName() + "." + stack[3].getMethodName());
        }
    }
}

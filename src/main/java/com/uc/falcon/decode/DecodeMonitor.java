/*
 * Process-wide atomic counter: callers pair begin and end around each decode, and getRunning reads
 * the current count; a begin without a matching end leaves the count raised.
 */
package com.uc.falcon.decode;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the bitmap decodes running at once, across all dispatchers.
 */
public class DecodeMonitor {
    private static final AtomicInteger running = new AtomicInteger();

    public static void begin() {
        running.incrementAndGet();
    }

    public static void end() {
        running.decrementAndGet();
    }

    public static int getRunning() {
        return running.get();
    }
}

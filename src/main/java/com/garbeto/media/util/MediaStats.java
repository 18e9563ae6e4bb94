/*
 * Process-wide named counters. computeIfAbsent creates each counter atomically, so concurrent
 * first increments of one name share one AtomicLong and lose no counts. get returns 0 for a name
 * that was never incremented or was cleared by reset.
 */
package com.garbeto.media.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of one recording session, cleared when a session is prepared.
 */
public class MediaStats {
    private static final MediaStats instance = new MediaStats();
    private final ConcurrentHashMap<String, AtomicLong> counters = new ConcurrentHashMap<>();

    public static MediaStats getInstance() {
        return instance;
    }

    public void increment(String name) {
        counters.computeIfAbsent(name, key -> new AtomicLong()).incrementAndGet();
    }

    public long get(String name) {
        AtomicLong counter = counters.get(name);
        return counter == null ? 0 : counter.get();
    }

    public void reset() {
        counters.clear();
    }
}

/*
 * One atomic counter serves the whole process, so concurrent callers never receive the same id.
 */
package com.calbenor.base.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids unique within the process, counting up from 1.
 */
public class IdGenerator {
    private static final AtomicLong NEXT = new AtomicLong();

    public static long nextId() {
        return NEXT.incrementAndGet();
    }
}

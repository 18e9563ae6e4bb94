/*
 * Atomic count of the items a SeqWorker has accepted for one key and not yet finished. The worker
 * removes the counter once it drops to zero.
 */
package com.calbenor.base.net.socket.seq;

import java.util.concurrent.atomic.AtomicInteger;

public class ActiveCounter {
    private AtomicInteger count = new AtomicInteger(0);

    private String session = null;

    private String label = "";

    public int getCount() {
        return count.get();
    }

    public void increment() {
        count.incrementAndGet();
    }

    public void decrement() {
        count.decrementAndGet();
    }
}

/*
 * A single thread that runs its queued items one after another and keeps a count per key of items
 * accepted but not finished. enqueue marks the item done and counts it, then queues it. run takes
 * each item, runs its job and counts it off, and drops the key when its count reaches zero.
 * hasSession lets SeqDistributor send later items with the same key to this worker.
 */
package com.calbenor.base.net.socket.seq;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class SeqWorker extends Thread {
    private boolean stopped = false;

    private Map<String, ActiveCounter> counters = new ConcurrentHashMap<String, ActiveCounter>();

    private final BlockingQueue<SeqItem> queue = new LinkedBlockingQueue<>();

    SeqWorker(String label) {
        setName(label);
    }

    /**
     * The count is raised before the item is queued, so hasSession is already true for the next
     * item the dispatcher routes. The queue is unbounded, so add succeeds and the result is true.
     */
    protected boolean enqueue(SeqItem item) {
        item.setDone(true);
        recordStart(item.getKey());
        synchronized (queue) {
            queue.add(item);
            return true;
        }
    }

    public boolean hasSession(String key) {
        return counters.get(key) != null;
    }

    public int pendingCount() {
        return queue.size();
    }

    @Override
    public void run() {
        while (!isStopped()) {
            SeqItem item = null;
            try {
                item = queue.take();
                if (!isStopped()) {
                    // An exception from the job is printed and the loop carries on.
                    item.getJob().run();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            } finally {
                // recordEnd runs in finally, so a job that threw is still counted off and does not
                // pin its key to this worker.
                if (!isStopped() && item != null) {
                    recordEnd(item.getKey());
                }
            }
        }
    }

    /**
     * Both methods lock the worker, so a counter cannot be removed between this lookup and its
     * increment, which would lose the count of a newly accepted item.
     */
    private synchronized void recordStart(String key) {
        ActiveCounter counter;
        if ((counter = counters.get(key)) != null) {
            counter.increment();
            return;
        }
        counter = new ActiveCounter();
        counters.put(key, counter);
        counter.increment();
    }

    /**
     * Two items with key "a" give a count of 2. After both finish the count is 0, the key is
     * removed, and hasSession("a") is false.
     */
    private synchronized void recordEnd(String key) {
        ActiveCounter counter;
        if ((counter = counters.get(key)) != null) {
            counter.decrement();
            if (counter.getCount() <= 0) {
                counters.remove(key);
            }
        }
    }

    private boolean isStopped() {
        return stopped;
    }
}

/*
 * Runs one-shot delayed tasks. Each task records an absolute deadline when it is built. enqueue
 * links it into a circular doubly linked list around a static sentinel. reschedule then runs every
 * task whose deadline has passed and schedules one wakeup on a shared executor for the earliest
 * remaining deadline. All list changes and walks happen under the ScheduledTask class lock. cancel
 * removes a task before it runs, and isDone reports that the task is no longer in the list.
 */
package com.calbenor.base.net.socket.timer;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定时任务基类
 */
public abstract class ScheduledTask implements Runnable {
    /**
     * Created on first use under the class lock, so one executor serves every task.
     */
    private static synchronized ScheduledThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(0);
        }
        return executor;
    }

    private static ScheduledTask sentinel = createSentinel();

    private static ScheduledTask createSentinel() {
        sentinel = new ScheduledTask(Long.MAX_VALUE) {
            @Override
            public void run() {
            }

            @Override
            public void execute() {
                // never called.
            }
        };
        // Linking the sentinel to itself forms the empty list, so insertion and removal never see
        // a null neighbour.
        sentinel.setPrev(sentinel);
        sentinel.setNext(sentinel);
        return sentinel;
    }

    private static ScheduledThreadPoolExecutor executor;

    private long deadline;
    private ScheduledTask prev;
    private ScheduledTask next;

    private AtomicBoolean queued = new AtomicBoolean(false);
    /**
     * Each wakeup runs a full reschedule under the class lock. A wakeup that finds nothing due
     * only schedules the next one.
     */
    private Runnable wakeup = () -> {
        synchronized (ScheduledTask.class) {
            reschedule();
        }
    };

    /**
     * The delay is in milliseconds and counts from construction, not from enqueue. A task built
     * with delay 500 and enqueued 200 ms later runs about 300 ms after enqueue.
     */
    protected ScheduledTask(long delay) {
        deadline = System.currentTimeMillis() + delay;
        setNext(null);
        setPrev(null);
    }

    /**
     * Inserts right after the sentinel, so the newest task is at the head. reschedule walks
     * backward from sentinel.prev and so checks the oldest first. A task already due runs right
     * here on the calling thread.
     */
    public void enqueue() {
        synchronized (ScheduledTask.class) {
            queued.set(true);
            ScheduledTask last = sentinel.getNext();
            last.setPrev(this);
            setNext(last);
            setPrev(sentinel);
            sentinel.setNext(this);
            reschedule();
        }
    }

    /**
     * getAndSet lets only one call unlink the task. Later calls, or a call after the task has run,
     * do nothing.
     */
    public void cancel() {
        synchronized (ScheduledTask.class) {
            if (queued.getAndSet(false)) {
                ScheduledTask prev = getPrev();
                ScheduledTask next = getNext();
                next.setPrev(prev);
                prev.setNext(next);
                setNext(null);
                setPrev(null);
            }
        }
    }

    /**
     * Due tasks are unlinked before execute, so execute sees isDone() true and may enqueue itself
     * again. With now = 1000 and deadlines 900 and 1500, the first task runs and a wakeup is
     * scheduled 500 ms later.
     */
    private void reschedule() {
        ScheduledTask curr = sentinel.getPrev();
        long min = Long.MAX_VALUE;
        long now = System.currentTimeMillis();
        while (curr != sentinel) {
            if (curr.getDeadline() <= now) {
                curr.cancel();
                curr.execute();
                // execute may change the list, so the walk starts again from the head.
                curr = sentinel.getPrev();
            } else {
                if (min > curr.getDeadline()) {
                    min = curr.getDeadline();
                }
                curr = curr.getPrev();
            }
        }
        // An empty list leaves min at Long.MAX_VALUE, so no wakeup is scheduled until the next
        // enqueue.
        if (min != Long.MAX_VALUE && min > now) {
            getExecutor().schedule(wakeup, min - now, TimeUnit.MILLISECONDS);
        }
    }

    protected boolean isDone() {
        return !queued.get();
    }

    public abstract void execute();

    private long getDeadline() {
        return deadline;
    }

    private void setNext(ScheduledTask next) {
        this.next = next;
    }

    private void setPrev(ScheduledTask prev) {
        this.prev = prev;
    }

    private ScheduledTask getNext() {
        return this.next;
    }

    private ScheduledTask getPrev() {
        return this.prev;
    }
}

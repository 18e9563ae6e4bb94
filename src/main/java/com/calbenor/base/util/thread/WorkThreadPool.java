/*
 * Shared static thread pool for background work, sized from the processor count, with a queue that
 * orders waiting tasks by priority. Each Runnable is wrapped in a PriorityTask carrying NORMAL or
 * LOW, and the PriorityBlockingQueue hands out waiting NORMAL tasks before LOW ones.
 */
package com.calbenor.base.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * CPU核数 * 2 到 CPU核数 * 4个线程, 过剩的线程有30秒的生存时间，
 * 可以并发执行
 */
public class WorkThreadPool {
    private static final int processorCount = Runtime.getRuntime().availableProcessors();;
    private static ExecutorService executor;

    static {
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "WorkThreadPool #" + counter.getAndIncrement());
            }
        };

        // Core size is twice the processor count and the maximum is four times it, with idle
        // threads above core kept for 30 seconds; on a 4-core device that is 8 and 16.
        executor = new ThreadPoolExecutor(processorCount * 2, processorCount * 4, 30L,
                TimeUnit.SECONDS, new PriorityBlockingQueue(), threadFactory);
    }

    public static void execute(Runnable runnable) {
        execute(runnable, true);
    }

    public static void execute(Runnable runnable, boolean highPriority) {
        // highPriority true maps to NORMAL and false to LOW; the one-argument execute passes true.
        executor.execute(new PriorityTask(highPriority ? Priority.NORMAL : Priority.LOW, runnable));
    }

    private static enum Priority {
        NORMAL, LOW
    }

    private static class PriorityTask implements Comparable<PriorityTask>, Runnable {
        private final Priority priority;
        private final Runnable task;

        PriorityTask(Priority priority, Runnable task) {
            this.priority = priority;
            this.task = task;
        }

        @Override
        public void run() {
            if (task != null) {
                task.run();
            }
        }

        public int comparePriority(PriorityTask o) {
            // NORMAL has ordinal 0 and LOW has 1, so NORMAL compared with LOW gives -1 and sorts
            // first; equal priorities give 0, which leaves their order undefined.
            return priority.ordinal() - o.priority.ordinal();
        }

        @Override
        public int compareTo(PriorityTask o) {
            return comparePriority(o);
        }
    }
}

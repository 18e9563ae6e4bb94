/*
 * Runs background tasks on one shared static thread pool whose queue orders waiting work by
 * priority. execute wraps every command in PrioritizedRunnable so the PriorityBlockingQueue can
 * compare entries.
 */
package com.garbeto.media.nier.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkThreadPool {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static ExecutorService executor;
    
    static {
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "WorkThreadPool #" + counter.getAndIncrement());
            }
        };
        // With 4 CPUs the core size is 8 and the maximum 16; the priority queue is unbounded, so
        // offers never fail and the pool does not grow past its core size.
        executor = new ThreadPoolExecutor(CPU_COUNT * 2, CPU_COUNT * 4, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue(), threadFactory);
    }

    /**
     * 默认优先级合成任务
     *
     * @param command        任务
     */
    public static void execute(Runnable command) {
        execute(command, true);
    }

    /**
     * 后台线程中执行任务
     *
     * @param command        任务
     * @param normalPriority 是否高优先级
     */
    public static void execute(Runnable command, boolean normalPriority) {
        // true maps to NORMAL, false to LOW.
        Priority priority = normalPriority ? Priority.NORMAL : Priority.LOW;
        executor.execute(new PrioritizedRunnable(priority, command));
    }

    private static class PrioritizedRunnable implements Comparable, Runnable {
        private final Priority priority;
        private final Runnable runnable;

        @Override
        public int compareTo(Object another) {
            // The cast holds because execute is the only way into the private executor, and it
            // always wraps the command.
            return comparePriority((PrioritizedRunnable) another);
        }

        PrioritizedRunnable(Priority priority, Runnable runnable) {
            this.priority = priority;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            if (runnable != null) {
                runnable.run();
            }
        }

        public int comparePriority(PrioritizedRunnable another) {
            // NORMAL has ordinal 0 and LOW has 1, so NORMAL compares lower and is taken first;
            // equal priorities return 0, and their order is not guaranteed to be FIFO.
            return this.priority.ordinal() - another.priority.ordinal();
        }
    }

    // 优先级
    private enum Priority {
        // 高优先级的会较先被调用
        NORMAL, LOW
    }

}

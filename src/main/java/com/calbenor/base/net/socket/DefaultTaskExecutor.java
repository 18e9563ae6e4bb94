/*
 * Runs socket tasks either on a lazily created thread pool or on one background HandlerThread.
 * Pool futures are remembered by the task's hash code, so cancel can stop a task on either path.
 */
package com.calbenor.base.net.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultTaskExecutor implements TaskExecutor {
    private Handler handler;
    private ExecutorService executor;
    private ConcurrentHashMap<Integer, Future> futures;

    DefaultTaskExecutor() {
        // The handler thread starts at construction and serves every non-async task in posting
        // order.
        HandlerThread s = new HandlerThread("sock send handshake", Process.THREAD_PRIORITY_BACKGROUND);
        s.start();
        handler = new Handler(s.getLooper());
        futures = new ConcurrentHashMap<>();
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // The pool has no core threads, at most one thread per processor, and a
            // SynchronousQueue that holds nothing, so a submit while every thread is busy is
            // rejected. RetrySendAction catches that and posts to the handler instead.
            executor = new ThreadPoolExecutor(0, Runtime.getRuntime().availableProcessors(), 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), newThreadFactory("MG sock send Dispatcher", false));
        }
        return executor;
    }

    private static ThreadFactory newThreadFactory(String name, boolean daemon) {
        return r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(daemon);
            return thread;
        };
    }

    @Override
    public void execute(Runnable task, boolean async) {
        if (async) {
            // Tasks with equal hash codes share one map slot, and the later future replaces the
            // earlier one.
            futures.put(task.hashCode(), getExecutor().submit(task));
        } else {
            handler.post(task);
        }
    }

    @Override
    public void cancel(Runnable task) {
        handler.removeCallbacks(task);
        Future future = futures.get(task.hashCode());
        if (null != future) {
            // Passing false lets a running task finish; only a task not yet started is stopped.
            future.cancel(false);
            futures.remove(task.hashCode());
        }
    }
}

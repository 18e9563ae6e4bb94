/*
 * Posts Runnables to an Android Handler through wrappers that refer to them only weakly. A
 * lock-guarded doubly linked list of nodes keeps each pending Runnable strongly reachable and lets
 * it be found again. post and postDelayed insert a node before the sentinel and hand its wrapper
 * to the Handler; removeCallbacks finds the node by Runnable identity and removes that wrapper,
 * and each wrapper unlinks its own node just before it runs.
 */
package com.garbeto.media.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HandlerDispatcher {

    /**
     * One lock is shared by the dispatcher and every node; being reentrant lets findAndUnlink and
     * removeAllCallbacks call unlink while already holding it.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Sentinel at the tail: new nodes go directly before it, so queue.prev is always the newest
     * pending node.
     */
    final Node queue = new Node(lock, null);

    private final CallbackHandler handler;

    private final Handler.Callback callback = null;

    /**
     * Handler's no-argument constructor binds to the calling thread's Looper, so this constructor
     * must run on a thread that has one.
     */
    public HandlerDispatcher() {
        handler = new CallbackHandler();
    }

    public HandlerDispatcher(final Looper looper) {
        handler = new CallbackHandler(looper);
    }

    public final boolean post(Runnable task) {
        return handler.post(wrapTask(task));
    }

    public final boolean postDelayed(Runnable task, long delay) {
        return handler.postDelayed(wrapTask(task), delay);
    }

    /**
     * Matching is by reference, newest first, so a Runnable posted twice loses only its latest
     * posting per call; the Handler only ever saw the wrapper, so the wrapper is what gets
     * removed.
     */
    public final void removeCallbacks(Runnable task) {
        WeakTask wrappedTask = queue.findAndUnlink(task);
        if (wrappedTask != null) {
            handler.removeCallbacks(wrappedTask);
        }
    }

    public final void removeAllCallbacks(Object token) {
        // Only a null token clears the list, matching Handler.removeCallbacksAndMessages(null),
        // which removes everything; with a non-null token the list is left as it is.
        if (token == null) {
            lock.lock();
            try {
                while (queue.prev != null) {
                    queue.prev.unlink();
                }
            } finally {
                lock.unlock();
            }
        }
        handler.removeCallbacksAndMessages(token);
    }

    private WeakTask wrapTask(Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }

        Node n = new Node(lock, r);
        queue.insertBefore(n);
        return n.task;
    }

    static class Node {
        Lock lock;
        final Runnable runnable;
        final WeakTask task;
        Node prev;
        Node next;

        public Node(final Lock lock, final Runnable r) {
            this.runnable = r;
            this.lock = lock;
            task = new WeakTask(
                new WeakReference<Runnable>(runnable),
                new WeakReference<Node>(this)
            );
        }

        /**
         * Joins the neighbours and clears this node's links; on a node already unlinked nothing
         * changes.
         */
        public WeakTask unlink() {
            lock.lock();
            try {
                if (next != null) {
                    next.prev = prev;
                }
                if (prev != null) {
                    prev.next = next;
                }
                next = null;
                prev = null;
            } finally {
                lock.unlock();
            }
            return task;
        }

        public void insertBefore(Node b) {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = b;
                }
                b.prev = prev;

                prev = b;
                b.next = this;
            } finally {
                lock.unlock();
            }
        }

        public WeakTask findAndUnlink(Runnable target) {
            lock.lock();
            try {
                Node i = prev;
                while (i != null) {
                    if (i.runnable == target) {
                        return i.unlink();
                    }
                    i = i.prev;
                }
                return null;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * The Handler holds only this wrapper, which refers to the Runnable and its node weakly;
     * whichever of them is gone by run time is skipped.
     */
    static class WeakTask implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<Node> nodeRef;

        WeakTask(WeakReference<Runnable> r, WeakReference<Node> nodeRef) {
            this.runnableRef = r;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            Runnable r = runnableRef.get();
            Node n = nodeRef.get();
            // remove self from linked node list before run
            if (n != null) {
                n.unlink();
            }
            if (r != null) {
                r.run();
            }
        }
    }

    private static class CallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> callbackRef = null;

        CallbackHandler() {
        }

        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (callbackRef != null) {
                Handler.Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
        }
    }
}

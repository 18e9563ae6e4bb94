/*
 * Holds sessions waiting for a filter's acceptance, all handled on one background HandlerThread,
 * so the deque is touched from a single thread. enqueue admits or ignores a session by canShow,
 * and a filter acceptance shows the oldest session. Each change is followed by a drain that drops
 * sessions canShow no longer allows.
 */
package com.calbenor.android.core.push.queue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.calbenor.android.core.push.PushFilter;
import com.calbenor.android.core.push.PushSession;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

public class PushQueue implements PushQueueCallback {
    private Deque<PushSession> sessions;
    private Handler handler;

    private Runnable drainTask = new Runnable() {
        @Override
        public void run() {
            Iterator<PushSession> it = sessions.iterator();
            while (it.hasNext()) {
                PushSession session = it.next();
                // canShow is checked again here, so a session it admitted can still be dropped
                // later if its answer changes.
                if (canShow(session)) {
                    continue;
                }
                it.remove();
                if (!session.isShown()) {
                    session.ignore();
                }
            }
        }
    };

    public PushQueue() {
        HandlerThread thread = new HandlerThread("enqueue handler", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
        this.sessions = new ArrayDeque<>();
    }

    public void enqueue(PushSession session) {
        handler.post(() -> {
            if (canShow(session)) {
                sessions.add(session);
            } else {
                session.ignore();
            }
            scheduleDrain();
        });
    }

    /**
     * Shows the first queued push after a filter accepted a flag.
     */
    protected void showNext(PushFilter filter) {
        handler.post(() -> {
            if (!sessions.isEmpty()) {
                // Sessions leave in arrival order: the first one enqueued is shown first.
                PushSession next = sessions.getFirst();
                next.show(filter);
                sessions.remove(next);
                scheduleDrain();
            }
        });
    }

    private void scheduleDrain() {
        handler.post(drainTask);
    }

    /**
     * The base queue admits nothing, so every session enqueued into a plain PushQueue is ignored.
     */
    protected boolean canShow(PushSession session) {
        return false;
    }

    @Override
    public void onFilterAccepted(PushFilter filter) {
        showNext(filter);
    }
}

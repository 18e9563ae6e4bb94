/*
 * Filter that, when its accepts answers true for a reported flag, tells every queue callback that
 * PushPipeline added to it that it accepted.
 */
package com.calbenor.android.core.push;

import com.calbenor.android.core.push.queue.PushQueueCallback;
import com.calbenor.base.widget.ListenerRegistry;

public abstract class PushFilter {
    private ListenerRegistry<PushQueueCallback> callbacks;

    public PushFilter() {
        callbacks = new ListenerRegistry<>();
    }

    public abstract boolean accepts(int value);

    public void notifyCallbacks() {
        callbacks.dispatch(c -> c.onFilterAccepted(this));
    }

    void addCallback(PushQueueCallback callback) {
        callbacks.addListener(callback);
    }
}

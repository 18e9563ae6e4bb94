/*
 * Holds the adapter with the push's display data and the style that queues check. Both are filled
 * once through PushMessageBuilder and read by the presenter, the tracker and the queue.
 */
package com.calbenor.android.core.push;

import com.calbenor.android.core.push.queue.PushFlag;

/**
 * A push message handed to a pipeline and held in its queue.
 */

public class PushMessage {
    /**
     * GcmPushQueue reads its type, so a message dispatched there needs a non-null style.
     */
    private PushFlag style;
    private IPushAdapter adapter;
    private Object payload;

    public IPushAdapter getAdapter() {
        return adapter;
    }

    public PushFlag getStyle() {
        return style;
    }

    public PushMessage(PushMessageBuilder builder) {
        payload = builder.payload;
        adapter = builder.adapter;
        style = builder.style;
    }

    /**
     * Builder for PushMessage.
     */
    public static class PushMessageBuilder {
        Object payload;
        IPushAdapter adapter;
        PushFlag style;

        public PushMessageBuilder setAdapter(IPushAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public PushMessageBuilder setStyle(PushFlag style) {
            this.style = style;
            return this;
        }

        public PushMessage build() {
            return new PushMessage(this);
        }
    }
}

/*
 * Tracks one message through its pipeline: execute enqueues it and reports that, and the queue
 * later shows it through the presenter or ignores it. Each outcome goes to the listener made by
 * the pipeline's factory. The started and shown flags keep enqueueing and presenting to at most
 * once per session.
 */
package com.calbenor.android.core.push;

import com.calbenor.base.util.log.Logger;

public class PushSession implements PushAction {
    private PushPipeline pipeline;
    private PushMessage message;
    private boolean shown;
    private boolean started;
    private PushListener listener;

    public static PushSession newSession(PushPipeline pipeline, PushMessage message) {
        return new PushSession(pipeline, message);
    }

    private PushSession(PushPipeline pipeline, PushMessage message) {
        this(pipeline, message, false);
    }

    private PushSession(PushPipeline pipeline, PushMessage message, boolean shown) {
        this.pipeline = pipeline;
        this.message = message;
        this.shown = shown;
        this.started = false;
        // The pipeline must have a listener factory, or construction fails here.
        this.listener = pipeline.getListenerFactory().create(this);
    }

    public PushMessage getMessage() {
        return message;
    }

    @Override
    public void execute() {
        // A session is enqueued only once.
        if (!started) {
            started = true;
            pipeline.getQueue().enqueue(this);
            listener.onPushEnqueued(getMessage());
        }
    }

    public void ignore() {
        listener.onPushIgnored(getMessage().getAdapter());
    }

    public void show(PushFilter filter) {
        if (!shown) {
            Logger.debug("mgpush", "request:" + message.getAdapter().getTitle() + " showed");
            listener.onPushDisplayed(getMessage());
            pipeline.getPresenter().show(getMessage(), filter);
            // shown is set only after presenting, and the queue's drain checks it so a shown
            // session is never reported as ignored.
            shown = true;
        }
    }

    public boolean isShown() {
        return shown;
    }
}

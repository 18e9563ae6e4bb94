package com.calbenor.android.core.push;

/**
 * Receives the events of a single push session. ListenerFactory creates one per session.
 */
public interface PushListener {
    public void onPushEnqueued(PushMessage message);

    public void onPushDisplayed(PushMessage message);

    public void onPushIgnored(IPushAdapter adapter);

    /**
     * Implement this factory method which creates a PushListener for
     * this push message, to receive callbacks of its session.
     */
    public interface ListenerFactory {
        public PushListener create(PushAction session);
    }
}

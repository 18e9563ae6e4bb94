package com.calbenor.android.core.push;

import com.calbenor.android.core.push.analytics.PushTracker;

/**
 * Listener that forwards the events of a push session to PushTracker.
 */
public class AnalyticsListener implements PushListener {
    /**
     * trackEnqueued and trackDisplayed have empty bodies, so only ignored pushes produce a report
     * here.
     */
    @Override
    public void onPushEnqueued(PushMessage message) {
        PushTracker.trackEnqueued(message);
    }

    @Override
    public void onPushDisplayed(PushMessage message) {
        PushTracker.trackDisplayed(message);
    }

    @Override
    public void onPushIgnored(IPushAdapter adapter) {
        PushTracker.trackNoShow(adapter);
    }
}

/*
 * Shared callback type through which PlaybackReporter forwards player state changes.
 */
package com.calbenor.android.player.exo.a;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

abstract class StateListener {

    abstract void onStateChanged(AnalyticsListener.EventTime eventTime, boolean
            playWhenReady, int playbackState);

}

/*
 * Adds up wall-clock milliseconds spent actually playing, which here means state 3 with
 * playWhenReady set. It also records the player position each time such a stretch ends. Only
 * changes of the playing flag move the clock, so repeated callbacks in the same state neither
 * restart nor double-count it.
 */
package com.calbenor.android.player.exo.a;

import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.calbenor.android.player.exo.ExoPlayerImpl;

class PlayDurationTracker extends StateListener {
    private ExoPlayerImpl player;
    private boolean playing = false;
    private long startedAt = -1;
    private long playedMillis;
    private long endPosition = 0;

    PlayDurationTracker(ExoPlayerImpl player) {
        this.player = player;
    }

    private void startClock() {
        startedAt = SystemClock.elapsedRealtime();
    }

    private void stopClock() {
        if (startedAt != -1) {
            // Overwritten at every stop, so after several pauses it holds the position at the most
            // recent one.
            endPosition = player.getCurrentPosition();
            playedMillis += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }

    public long getPlayedMillis() {
        return playedMillis;
    }

    public long getEndPosition() {
        return endPosition;
    }

    @Override
    void onStateChanged(AnalyticsListener.EventTime eventTime, boolean
            playWhenReady, int playbackState) {
        boolean oldPlaying = playing;
        // 3 = ready
        playing = playbackState == 3 && playWhenReady;

        // Example: ready while paused, then play at t=1000, then pause at t=4000: only the second
        // callback starts the clock and the third adds 3000.
        if (oldPlaying != playing) {
            if (playing) {
                startClock();
            } else {
                stopClock();
            }
        }
    }

}

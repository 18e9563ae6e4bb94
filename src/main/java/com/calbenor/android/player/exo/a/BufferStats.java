/*
 * Times each buffering episode by watching playback-state changes into and out of state 2, and
 * keeps the list of episode lengths in milliseconds. onStateChanged starts the clock on entering
 * state 2 and stops it on leaving. The stored durations then yield a count, a total and an
 * average. A stop with no clock running records nothing.
 */
package com.calbenor.android.player.exo.a;

import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks how often and how long the player stays in the buffering state.
 */
class BufferStats extends StateListener {
    /**
     * Elapsed-realtime start of the current buffering episode, or -1 when none is in progress.
     */
    private long startedAt = -1;
    // 1 = idle
    private int playbackState = 1;
    private List<Long> bufferDurations = new ArrayList<>();

    void startBuffering() {
        startedAt = SystemClock.elapsedRealtime();
    }

    void stopBuffering() {
        if (startedAt != -1) {
            long duration = SystemClock.elapsedRealtime() - startedAt;
            bufferDurations.add(duration);
            startedAt = -1;
        }
    }

    int getBufferCount() {
        return bufferDurations.size();
    }

    /**
     * Each long duration is narrowed to int by the compound assignment into sum.
     */
    int getTotalBufferTime() {
        Iterator<Long> iterator = bufferDurations.iterator();
        int sum = 0;
        while (iterator.hasNext()) {
            sum += iterator.next();
        }
        return sum;
    }

    int getAverageBufferTime() {
        // With no episodes this is 0f/0f = NaN, and the int cast turns NaN into 0; durations 100
        // and 250 give 350/2 = 175.
        return (int)((float)getTotalBufferTime() / (float)getBufferCount());
    }

    @Override
    void onStateChanged(AnalyticsListener.EventTime eventTime, boolean
            playWhenReady, int newState) {
        int oldState = playbackState;
        playbackState = newState;

        // 2 = buffering
        if (oldState != 2 && playbackState == 2) {
            startBuffering();
        }

        if (playbackState != 2 && oldState == 2) {
            stopBuffering();
        }
    }

}

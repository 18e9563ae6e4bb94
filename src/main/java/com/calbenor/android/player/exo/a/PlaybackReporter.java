/*
 * Gathers metrics for one playback into a string map for reporting. The constructor registers an
 * analytics listener on the underlying player. It forwards every state change to both BufferStats
 * and PlayDurationTracker and records when the first frame renders. markStart fixes the start time
 * once, and recordEndStatus snapshots the player state. buildParams combines these values, so
 * markStart and recordEndStatus must run before it for a_playt2 and a_endstatus to mean anything.
 */
package com.calbenor.android.player.exo.a;

import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.calbenor.android.player.exo.ExoPlayerImpl;

import java.util.HashMap;
import java.util.Map;

public class PlaybackReporter {

    private ExoPlayerImpl player;
    private BufferStats bufferStats;
    private PlayDurationTracker durationTracker;

    /**
     * -1 until markStart runs; later markStart calls keep the first value.
     */
    private long startTime = -1;

    private long firstFrameTime;
    private int endStatus;

    public PlaybackReporter(ExoPlayerImpl exoPlayer) {
        player = exoPlayer;
        bufferStats = new BufferStats();
        durationTracker = new PlayDurationTracker(exoPlayer);

        // Only the state change and the first-frame callback are used.
        player.getPlayer().addAnalyticsListener(new AnalyticsListener() {

            @Override
            public void onPlayerStateChanged(EventTime eventTime, boolean
                    playWhenReady, int playbackState) {
                bufferStats.onStateChanged(eventTime, playWhenReady, playbackState);
                durationTracker.onStateChanged(eventTime, playWhenReady, playbackState);
            }

            @Override
            public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
                // Each call overwrites the value, so the last first-frame callback before
                // buildParams() wins. It stays 0 if this callback never ran.
                firstFrameTime = eventTime.realtimeMs;
            }
        });
    }

    public void markStart() {
        if (startTime == -1) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Takes the player's state at the moment of the call; buildParams reports whatever was last
     * recorded, or 0 if this never ran.
     */
    public void recordEndStatus() {
        endStatus = player.getPlayer().getPlaybackState();
    }

    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // Startup latency on the elapsed-realtime clock that both values use: start 1000, first
        // frame 1800 gives 800. If no frame rendered the result is 0 minus startTime; if markStart
        // never ran it is firstFrameTime + 1.
        params.put("a_playt2", String.valueOf(firstFrameTime - startTime));
        params.put("a_endpos", String.valueOf(durationTracker.getEndPosition()));
        params.put("a_playdur", String.valueOf(durationTracker.getPlayedMillis()));
        params.put("a_endstatus", String.valueOf(endStatus));
        params.put("a_buffer_count", String.valueOf(bufferStats.getBufferCount()));
        params.put("a_buf_time", String.valueOf(bufferStats.getTotalBufferTime()));
        // Same integer average as BufferStats, so zero buffering episodes reports 0.
        params.put("a_2nd_avg_buftime", String.valueOf(bufferStats.getAverageBufferTime()));
        params.put("a_duration", String.valueOf(player.getDuration()));
        return params;
    }

}

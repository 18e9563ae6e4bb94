package com.calbenor.android.player.exo.a;

import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.a.b_2;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.h;
import com.google.android.exoplayer2.trackselection.f;
import com.calbenor.android.player.exo.ExoPlayerImpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PlaybackReporter {

    private ExoPlayerImpl player;
    private BufferStats bufferStats;
    private PlayDurationTracker durationTracker;

    private long startTime = -1;

    private long firstFrameTime;
    private int endStatus;

    public PlaybackReporter(ExoPlayerImpl exoPlayer) {
        player = exoPlayer;
        bufferStats = new BufferStats();
        durationTracker = new PlayDurationTracker(exoPlayer);

        // Of all these callbacks, only the state change and the Surface callback do anything. The
        // rest are empty.
        player.getPlayer().a(new b_2() {

            @Override
            public void a(a_2 eventTime, boolean
                    playWhenReady, int playbackState) {
                // Both trackers get every state change and keep their own previous state, so
                // neither relies on the other's bookkeeping.
                bufferStats.onStateChanged(eventTime, playWhenReady, playbackState);
                durationTracker.onStateChanged(eventTime, playWhenReady, playbackState);
            }

            @Override
            public void a(a_2 eventTime, int i) {

            }

            @Override
            public void b(a_2 eventTime, int i) {

            }

            @Override
            public void a(a_2 eventTime) {

            }

            @Override
            public void b(a_2 eventTime) {

            }

            @Override
            public void a(a_2 eventTime, q parameters) {

            }

            @Override
            public void c(a_2 eventTime, int i) {

            }

            @Override
            public void a(a_2 eventTime, boolean b) {

            }

            @Override
            public void a(a_2 eventTime, ExoPlaybackException e) {

            }

            @Override
            public void a(a_2 eventTime, TrackGroupArray trackGroupArray, f trackSelections) {

            }

            @Override
            public void a(a_2 eventTime, h.b_2 loadInfo, h.c mediaLoadData) {

            }

            @Override
            public void b(a_2 eventTime, h.b_2 loadInfo, h.c mediaLoadData) {

            }

            @Override
            public void c(a_2 eventTime, h.b_2 loadInfo, h.c mediaLoadData) {

            }

            @Override
            public void a(a_2 eventTime, h.b_2 loadInfo, h.c mediaLoadData, IOException e, boolean b) {

            }

            @Override
            public void a(a_2 eventTime, h.c mediaLoadData) {

            }

            @Override
            public void c(a_2 eventTime) {

            }

            @Override
            public void d(a_2 eventTime) {

            }

            @Override
            public void e(a_2 eventTime) {

            }

            @Override
            public void a(a_2 eventTime, int i, long l, long l1) {

            }

            @Override
            public void a(a_2 eventTime, Metadata metadata) {

            }

            @Override
            public void a(a_2 eventTime, int i, com.google.android.exoplayer2.b.d counters) {

            }

            @Override
            public void a(a_2 eventTime, int i, String s, long l) {

            }

            @Override
            public void a(a_2 eventTime, int i, Format format) {

            }

            @Override
            public void b(a_2 eventTime, int i, com.google.android.exoplayer2.b.d counters) {

            }

            @Override
            public void d(a_2 eventTime, int i) {

            }

            @Override
            public void b(a_2 eventTime, int i, long l, long l1) {

            }

            @Override
            public void a(a_2 eventTime, int i, long l) {

            }

            @Override
            public void a(a_2 eventTime, int width, int height, int i, float v) {

            }

            @Override
            public void a(a_2 eventTime, Surface surface) {
                // Each call overwrites the value, so the last Surface callback before
                // buildParams() wins. It stays 0 if this callback never ran.
                firstFrameTime = eventTime.a;
            }

            @Override
            public void f(a_2 eventTime) {

            }

            @Override
            public void a(a_2 eventTime, Exception e) {

            }

            @Override
            public void g(a_2 eventTime) {

            }

            @Override
            public void h(a_2 eventTime) {

            }
        });
    }

    /**
     * Only the first call counts, so later calls cannot move the start point of a_playt2.
     */
    public void markStart() {
        if (startTime == -1) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Takes a snapshot at call time. buildParams() reports 0 until this has been called.
     */
    public void recordEndStatus() {
        endStatus = player.getPlayer().a();
    }

    /**
     * Every value is sent as a decimal string. Open buffering or playing spans are left out
     * because the trackers only add a span when it closes.
     */
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // Example: startTime 1000 and firstFrameTime 1850 give "850". If markStart() never ran,
        // startTime is still -1 and this yields firstFrameTime + 1.
        params.put("a_playt2", String.valueOf(firstFrameTime - startTime));
        params.put("a_endpos", String.valueOf(durationTracker.getEndPosition()));
        params.put("a_playdur", String.valueOf(durationTracker.getPlayedMillis()));
        params.put("a_endstatus", String.valueOf(endStatus));
        params.put("a_buffer_count", String.valueOf(bufferStats.getBufferCount()));
        params.put("a_buf_time", String.valueOf(bufferStats.getTotalBufferTime()));
        // Reports "0" when there was no buffering, because of the NaN-to-int cast.
        params.put("a_2nd_avg_buftime", String.valueOf(bufferStats.getAverageBufferTime()));
        params.put("a_duration", String.valueOf(player.getDuration()));
        return params;
    }

}

/*
 * Checks two player decoders over a shadowed sample extractor. ReverseVideoDecoder must walk a
 * short clip backwards and signal its end, and TrackDecoder.seekTo must return when called before
 * the decoder is started. Each test waits on another thread with a five-second limit, so a hang
 * fails the test rather than stalling the run.
 */
package com.garbeto.media.shortvideo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.calbenor.android.testing.ShadowSampleExtractor;
import com.garbeto.media.nier.mediacodec.CodecWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSampleExtractor.class)
public class MagicVideoPlayerTest {

    /**
     * Configured with a null surface, null crypto and flags 0 before a decoder receives it.
     */
    private static CodecWrapper decoder(MediaFormat format) throws Exception {
        CodecWrapper codec = new CodecWrapper(false, format);
        codec.configure(format, null, null, 0);
        return codec;
    }

    @Test
    public void aClipShorterThanHalfASecondPlaysBackwardsToItsEnd() throws Exception {
        ReverseVideoDecoder decoder = new ReverseVideoDecoder(ShadowSampleExtractor.of(0, 100_000, 200_000),
                decoder(MediaFormat.createVideoFormat("video/avc", 320, 240)), 300_000);
        List<Long> times = new CopyOnWriteArrayList<>();
        CountDownLatch ended = new CountDownLatch(1);
        decoder.setListener(new ReverseVideoDecoder.ReverseFrameListener() {
            public void onFrameTime(long timeUs) { times.add(timeUs); }
            public void onSeekComplete() { }
            public void onReverseEnd() { ended.countDown(); }
        });

        decoder.start();
        try {
            assertTrue("no end of the reverse playback", ended.await(5, TimeUnit.SECONDS));
            // The expected times start at the 300_000 passed to the constructor and step back by
            // 100_000, ending at 100_000 with no entry for the sample at 0.
            assertEquals(Arrays.asList(300_000L, 200_000L, 100_000L), times);
        } finally {
            // Runs even when an assertion failed, so the decoder is always told to stop before the
            // next test.
            decoder.setStopRequested(true);
        }
    }

    @Test
    public void aSeekBeforePlaybackStartsDoesNotHoldTheCaller() throws Exception {
        TrackDecoder decoder = new TrackDecoder(ShadowSampleExtractor.of(0, 23_000, 46_000),
                decoder(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)));
        // seekTo runs on its own thread so that, if it blocks, the join below times out instead of
        // hanging the test.
        Thread seek = new Thread(() -> decoder.seekTo(23_000));

        seek.start();
        seek.join(5000);
        try {
            assertFalse("seekTo still waits", seek.isAlive());
        } finally {
            seek.interrupt();
        }
    }
}

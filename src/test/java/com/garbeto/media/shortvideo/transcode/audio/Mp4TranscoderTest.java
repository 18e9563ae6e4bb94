/*
 * Runs VideoTransformer and AudioTransformer over shadowed extractors and checks the presentation
 * times they hand to their listeners. With one range covering the whole video, each frame keeps
 * its own time. With three kept audio ranges, a later range is shifted back by the time cut out
 * before it. Each test waits up to five seconds on a latch that onFinish counts down.
 */
package com.garbeto.media.shortvideo.transcode.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.calbenor.android.testing.ShadowSampleExtractor;
import com.garbeto.media.nier.mediacodec.CodecWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSampleExtractor.class)
public class Mp4TranscoderTest {

    @Test
    public void theVideoIsDecodedToItsLastFrame() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        CodecWrapper codec = new CodecWrapper(false, format);
        codec.configure(format, null, null, 0);
        VideoTransformer transformer = new VideoTransformer(ShadowSampleExtractor.of(0, 40_000, 80_000), codec);
        // The range ends at 120_000, past the last sample at 80_000, so every frame falls inside
        // it.
        transformer.setTimeRanges(new ArrayList<>(Arrays.asList(new TimeRange(0, 120_000))));
        List<Long> times = new CopyOnWriteArrayList<>();
        CountDownLatch finished = new CountDownLatch(1);
        transformer.setListener(new VideoTransformer.VideoListener() {
            public void onBuffer(MediaCodec.BufferInfo bufferInfo) { times.add(bufferInfo.presentationTimeUs); }
            public void onFinish(boolean cancelled) { finished.countDown(); }
        });

        transformer.start();

        assertTrue("the video decode never finished", finished.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(0L, 40_000L, 80_000L), times);
    }

    @Test
    public void theAudioOfEachKeptRangeFollowsTheRangesBeforeIt() throws Exception {
        long[] seconds = new long[13];
        for (int i = 0; i < seconds.length; i++) {
            // Thirteen samples, one for each whole second from 0 to 12 s.
            seconds[i] = i * 1_000_000L;
        }
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        AudioTransformer transformer = new AudioTransformer(ShadowSampleExtractor.of(seconds), format);
        // a 12 s clip with 2-5 s and 7-10 s cut out
        transformer.setTimeRanges(new ArrayList<>(Arrays.asList(new TimeRange(0, 2_000_000),
                new TimeRange(5_000_000, 7_000_000), new TimeRange(10_000_000, 12_000_000))));
        Map<Integer, Long> times = new ConcurrentHashMap<>();
        CountDownLatch finished = new CountDownLatch(1);
        transformer.setListener(new AudioTransformer.AudioListener() {
            public void onFormat(MediaFormat newFormat) { }
            public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
                // Keyed by the first int of each output buffer. putIfAbsent keeps the first time
                // seen for a key, so a later buffer with the same leading int cannot overwrite it.
                times.putIfAbsent(buffer.getInt(0), bufferInfo.presentationTimeUs);
            }
            public void onFinish(boolean cancelled) { finished.countDown(); }
        });

        transformer.start();

        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // The expected 2_000_000 is the 5 s start of the second range less the 3 s cut out before
        // it (2-5 s).
        assertEquals(Long.valueOf(2_000_000L), times.get(5));
        // The expected 4_000_000 is the 10 s start of the third range less the 6 s cut out before
        // it (2-5 s and 7-10 s).
        assertEquals(Long.valueOf(4_000_000L), times.get(10));
    }
}

/*
 * Drives Mp4ReverseDecoder under Robolectric over a shadowed extractor with samples at 0, 100_000
 * and 200_000 and a length of 300_000. It checks that the decode completes once without aborting
 * and reports progress from the end backwards. The listener's lists are copy-on-write because the
 * decoder fills them while the test thread waits on the latch.
 */
package com.garbeto.media.shortvideo.reverse;

import static org.junit.Assert.assertEquals;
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
public class ReverseTranscoderTest {

    @Test
    public void aClipWithOneGroupOfPicturesIsDecodedBackwardsToCompletion() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        CodecWrapper codec = new CodecWrapper(false, format);
        codec.configure(format, null, null, 0);
        Mp4ReverseDecoder decoder = new Mp4ReverseDecoder(ShadowSampleExtractor.of(0, 100_000, 200_000), codec, 300_000);
        List<Long> times = new CopyOnWriteArrayList<>();
        List<Boolean> completions = new CopyOnWriteArrayList<>();
        CountDownLatch completed = new CountDownLatch(1);
        decoder.setListener(new Mp4ReverseDecoder.Listener() {
            public void onProgress(long decodeTime) { times.add(decodeTime); }
            public void onLoop() { }
            public void onComplete(boolean abort) {
                completions.add(abort);
                completed.countDown();
            }
        });

        decoder.start();

        assertTrue("the reverse decode never completed", completed.await(5, TimeUnit.SECONDS));
        // A single false entry means one completion that did not abort, with no other call made
        // before the check.
        assertEquals(Arrays.asList(false), completions);
        // Progress starts at the 300_000 passed in and drops by 100_000 a step, stopping at
        // 100_000; the sample at 0 adds no entry.
        assertEquals(Arrays.asList(300_000L, 200_000L, 100_000L), times);
    }
}

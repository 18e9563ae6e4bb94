/*
 * Replaces MediaExtractor under Robolectric with one track whose samples sit at the given
 * timestamps, all of them sync frames. A single cursor, index, is shared by every method: seekTo
 * places it, advance moves it, and the read methods report the sample under it or -1 once it is
 * past the end. The extractor must be built through of, since a plain one has no times and reads
 * nothing.
 */
package com.calbenor.android.testing;

import android.media.MediaExtractor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.nio.ByteBuffer;

/**
 * One track as a device's extractor reads it: a sync sample at each given time, its four bytes
 * holding the sample's index; advance answers false once the last sample is read.
 */
@Implements(MediaExtractor.class)
public class ShadowSampleExtractor extends ShadowMediaExtractor {
    private long[] times = {};
    private int index;

    public static MediaExtractor of(long... times) {
        MediaExtractor extractor = new MediaExtractor();
        ShadowSampleExtractor shadow = Shadow.extract(extractor);
        shadow.times = times;
        return extractor;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (index >= times.length) {
            return -1;
        }
        // putInt is absolute, so the buffer's position is left unchanged. The caller reads the
        // index, e.g. 2 for the third sample.
        buffer.putInt(offset, index);
        return 4;
    }

    @Implementation
    protected long getSampleTime() {
        return index < times.length ? times[index] : -1;
    }

    @Implementation
    protected int getSampleFlags() {
        return index < times.length ? MediaExtractor.SAMPLE_FLAG_SYNC : -1;
    }

    @Implementation
    protected boolean advance() {
        // With times {0, 100, 200}, advance answers true, true, then false, and stays at the end
        // after that.
        if (index < times.length) {
            index++;
        }
        return index < times.length;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // Every seek starts from the first sample. Next sync picks the first time at or after
        // timeUs; any other mode, closest included, picks the last time at or before it, or the
        // first sample if there is none. Both stop at the last sample: with {0, 100, 200},
        // seekTo(150) gives index 2 for next sync and 1 otherwise, and seekTo(500) gives 2 either
        // way. An empty track leaves index at 0, which already reads as the end.
        index = 0;
        if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC) {
            while (index < times.length - 1 && times[index] < timeUs) {
                index++;
            }
        } else {
            while (index < times.length - 1 && times[index + 1] <= timeUs) {
                index++;
            }
        }
    }
}

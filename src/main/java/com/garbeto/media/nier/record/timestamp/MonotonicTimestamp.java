/*
 * nextTimestamp makes each result at least 9643 µs past the previous one. With a last result of
 * 100000 and an input of 105000, it returns 109643. getTimestampUs repeats the last result, which
 * is 0 before any call.
 */
package com.garbeto.media.nier.record.timestamp;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class MonotonicTimestamp implements TimestampSource {
    private long lastTimestampUs;

    public long nextTimestamp(ByteBuffer input, MediaCodec.BufferInfo bufferInfo) {

        this.lastTimestampUs = Math.max(bufferInfo.presentationTimeUs, lastTimestampUs + 9643L);  //advance at least 9643us past the last timestamp

        return lastTimestampUs;
    }

    @Override
    public long getTimestampUs() {
        return lastTimestampUs;
    }

}

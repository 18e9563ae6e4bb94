/*
 * Copies one encoded sample out of a codec buffer into a separate heap buffer, with matching
 * BufferInfo.
 */
package com.garbeto.media.shortvideo.sample;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class EncodedSample {
    public ByteBuffer buffer;
    public MediaCodec.BufferInfo info;

    public static EncodedSample fromBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Moves the source buffer's position and limit to the sample's range; the copy is flipped
        // to read from 0, so the new offset is 0.
        ByteBuffer sampleBuffer = ByteBuffer.allocate(info.size);
        buffer.position(info.offset);
        buffer.limit(info.offset + info.size);
        sampleBuffer.put(buffer);
        sampleBuffer.flip();

        MediaCodec.BufferInfo sampleInfo = new MediaCodec.BufferInfo();
        sampleInfo.set(0, info.size, info.presentationTimeUs, info.flags);

        EncodedSample result = new EncodedSample();
        result.buffer = sampleBuffer;
        result.info = sampleInfo;

        return result;
    }
}

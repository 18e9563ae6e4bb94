/*
 * A callback contract only; each call passes one encoded sample, whose offset, size, time and
 * flags are in the MediaCodec BufferInfo.
 */
package com.garbeto.media.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Receives what a video encoder produces: its output format first, then the encoded samples.
 */
public interface EncoderCallback {
    void onOutputFormatChanged(MediaFormat format);

    void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info);
}

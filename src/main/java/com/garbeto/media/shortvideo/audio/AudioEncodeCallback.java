/*
 * Callback contract for an audio encoder: it is given the output format, then the encoded buffers,
 * then a final end signal with a success flag.
 */
package com.garbeto.media.shortvideo.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * 音频编码回调。
 */

public interface AudioEncodeCallback {
    void onFormatChanged(MediaFormat format);

    void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info);

    void onEnd(boolean success);
}

/*
 * Callback contract for decoded audio: the output format, each decoded buffer and an end signal
 * with a status flag.
 */
package com.garbeto.media.shortvideo.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * 变速回调。
 */

public interface AudioSpeedCallback {
    void onFormatChanged(MediaFormat format);

    void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info);

    void onEnd(boolean success);
}

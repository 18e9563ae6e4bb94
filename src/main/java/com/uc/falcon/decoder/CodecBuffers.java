/*
 * Fetches a MediaCodec input or output buffer by index, using the per-index getters on API 21 and
 * later and the deprecated buffer arrays, indexed directly, on earlier releases.
 */
package com.uc.falcon.decoder;

import android.media.MediaCodec;
import android.os.Build;

import java.nio.ByteBuffer;

public class CodecBuffers {
    @SuppressWarnings("deprecation")
    public static ByteBuffer getInputBuffer(MediaCodec codec, int index) {
        if (Build.VERSION.SDK_INT >= 21)
            return codec.getInputBuffer(index);
        else
            return codec.getInputBuffers()[index];
    }

    @SuppressWarnings("deprecation")
    public static ByteBuffer getOutputBuffer(MediaCodec codec, int index) {
        if (Build.VERSION.SDK_INT >= 21)
            return codec.getOutputBuffer(index);
        else
            return codec.getOutputBuffers()[index];
    }
}

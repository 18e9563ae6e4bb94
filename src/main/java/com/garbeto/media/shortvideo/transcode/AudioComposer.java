/*
 * Declares the callback contract and lifecycle states for audio composition; the audio processor
 * in this package reports progress, encoder output format, encoded data and completion through
 * this listener.
 */
package com.garbeto.media.shortvideo.transcode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

@TargetApi(18)
public class AudioComposer {

    public interface ComposeListener {
        void onProgress(float progress);

        void onFormatChanged(MediaFormat mediaFormat);

        void onDataEncoded(ByteBuffer data, MediaCodec.BufferInfo bufferInfo);

        void onFinished(boolean isInterrupt);
    }

    /**
     * Lifecycle stages that the audio processor moves through, from construction to an interrupted
     * or finished encode.
     */
    public enum ComposeState {
        INIT, PREPARED, RUNNING, ERROR, INTERRUPT, FINISHED
    }
}

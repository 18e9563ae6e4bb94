/*
 * Holds one MediaCodec and passes calls straight through, adding only ownership of the encoder
 * input surface. Callers follow MediaCodec's order: configure, optionally createInputSurface,
 * start, then dequeue and queue buffers, and finally stop and release. Buffer indexes from the
 * dequeue calls select entries in the arrays from getInputBuffers and getOutputBuffers.
 */
package com.garbeto.media.nier.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A MediaCodec created for the mime type of a format, as encoder or decoder.
 */
public class CodecWrapper {
    private final MediaCodec codec;
    private Surface inputSurface;

    public CodecWrapper(boolean encoder, MediaFormat format) throws IOException {
        String mime = format.getString(MediaFormat.KEY_MIME);
        // The codec is picked only by the format's mime type; creation throws IOException when
        // none can be made.
        codec = encoder ? MediaCodec.createEncoderByType(mime) : MediaCodec.createDecoderByType(mime);
    }

    public MediaCodec getCodec() {
        return codec;
    }

    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        codec.configure(format, surface, crypto, flags);
    }

    /**
     * Call after configure and before start.
     */
    public Surface createInputSurface() {
        // Kept so that release frees the surface with the codec.
        inputSurface = codec.createInputSurface();
        return inputSurface;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public void start() {
        codec.start();
    }

    public void stop() {
        codec.stop();
    }

    public void flush() {
        codec.flush();
    }

    public void release() {
        // The input surface is released before the codec and cleared, so it is not released twice.
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        codec.release();
    }

    public int dequeueInputBuffer(long timeoutUs) {
        return codec.dequeueInputBuffer(timeoutUs);
    }

    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        return codec.dequeueOutputBuffer(info, timeoutUs);
    }

    public void releaseOutputBuffer(int index, boolean render) {
        codec.releaseOutputBuffer(index, render);
    }

    /**
     * Only valid for encoders fed through an input surface; buffer-fed codecs send end of stream
     * with a flagged input buffer instead.
     */
    public void signalEndOfInputStream() {
        codec.signalEndOfInputStream();
    }

    @SuppressWarnings("deprecation")
    public ByteBuffer[] getInputBuffers() {
        return codec.getInputBuffers();
    }

    @SuppressWarnings("deprecation")
    public ByteBuffer[] getOutputBuffers() {
        return codec.getOutputBuffers();
    }

    public MediaFormat getOutputFormat() {
        return codec.getOutputFormat();
    }
}

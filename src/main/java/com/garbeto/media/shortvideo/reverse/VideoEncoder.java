/*
 * Wraps an encoder codec. start starts the codec and a DrainThread that pulls encoded output and
 * passes format changes, samples and end of stream to an EncoderCallback. Input comes either
 * through the Surface from getInputSurface, which must be requested after configure and before
 * start, or, when start is given true, through encodeFrame. encodeFrame converts RGBA pixels to
 * the color format from setColorFormat at the size from setSize. stop signals end of input, waits
 * for the drain thread to reach end of stream, then stops and releases the codec, so an instance
 * serves one run.
 */
package com.garbeto.media.shortvideo.reverse;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.jni.LFGlJni;
import com.garbeto.media.nier.mediacodec.CodecWrapper;

import java.nio.ByteBuffer;

/**
 * Video encoder for the reverse Transformer.
 *
 * Frames are fed either through the codec's input surface or, when no input surface is used,
 * as RGBA buffers converted to the configured YUV color format.
 * */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class VideoEncoder {

    /**
     * The drain thread is created with the encoder, so setCallback must be called before start for
     * output to be delivered.
     */
    private DrainThread drainThread;
    private CodecWrapper codec;
    private ByteBuffer[] inputBuffers;

    private int colorFormat;
    private int width;
    private int height;

    /**
     * Chooses how stop signals end of input: on the surface, or with a flagged input buffer.
     */
    private boolean bufferInput;

    VideoEncoder(CodecWrapper codec) {
        this.codec = codec;
        this.drainThread = new DrainThread(this.codec);
    }

    public Surface getInputSurface() {
        return this.codec.createInputSurface();
    }

    public void setColorFormat(int format) {
        this.colorFormat = format;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCallback(EncoderCallback callback) {
        this.drainThread.setCallback(callback);
    }

    /**
     * Input buffers are fetched only in buffer mode, where encodeFrame and sendEndOfStream index
     * into them.
     */
    public void start(boolean useBuffer) {
        this.codec.start();
        this.drainThread.start();
        this.bufferInput = useBuffer;
        if (useBuffer) {
            inputBuffers = this.codec.getInputBuffers();
        }
    }

    /**
     * interrupted is set before end of input is signalled so the drain thread can pass it to
     * onEncodeFinished. The join blocks the caller until the end of stream has been drained.
     */
    public void stop(boolean interrupted) {
        drainThread.setInterrupted(interrupted);
        if (!bufferInput) {
            codec.signalEndOfInputStream();
        } else {
            sendEndOfStream();
        }
        try {
            drainThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        codec.stop();
        codec.release();
    }

    /**
     * Retries in 12 ms waits until an input buffer is free, then sends end of stream on a one-byte
     * buffer with timestamp 0.
     */
    private void sendEndOfStream() {
        int inputBufferIndex;
        do {
            inputBufferIndex = codec.dequeueInputBuffer(12000);
        } while (inputBufferIndex < 0);
        byte[] buf = new byte[1];
        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
        inputBuffer.clear();
        inputBuffer.put(buf, 0, buf.length);
        codec.queueInputBuffer(inputBufferIndex, 0, buf.length, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /**
     * renderWidth and renderHeight describe the RGBA input, while width and height set by setSize
     * are the target size. If conversion yields null, the wait loop is skipped and the frame is
     * dropped with a log; otherwise the call blocks until an input buffer is free.
     */
    public void encodeFrame(byte[] buf, long timestampUs, int renderWidth, int renderHeight) {
        byte[] input = convertColorFormat(buf, colorFormat, renderWidth, renderHeight, width, height);
        int inputBufferIndex = -1;
        while (input != null) {
            inputBufferIndex = codec.dequeueInputBuffer(12000);
            if (inputBufferIndex >= 0) {
                break;
            }
        }
        if (input != null) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(input, 0, input.length);
            codec.queueInputBuffer(inputBufferIndex, 0, input.length, timestampUs, 0);
        } else {
            Log.e("Mp4VideoEncoder", "reverse convert frame buffer return null!");
        }
    }

    /**
     * Only planar YUV420 (I420) and semi-planar YUV420 (NV12) are handled; any other format
     * returns null.
     */
    private static byte[] convertColorFormat(byte[] dst, int format, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        byte[] src = null;
        switch (format){
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                src = LFGlJni.convertRGBA2I420(dst, srcWidth, srcHeight, dstWidth, dstHeight, false, 0);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                src = LFGlJni.convertRGBA2NV12(dst, srcWidth, srcHeight, dstWidth, dstHeight, false, 0);
                break;
            default:
                Log.e("Mp4VideoEncoder", "reverse unsupport colorFormat!");
                break;

        }
        return src;
    }

    private static class DrainThread extends Thread {

        /**
         * The same BufferInfo object is refilled on every dequeue and passed to the callback, so a
         * receiver keeps it only by copying.
         */
        private MediaCodec.BufferInfo bufferInfo;
        private CodecWrapper codec;
        private EncoderCallback callback;

        private boolean interrupted;

        DrainThread(CodecWrapper codec) {
            this.codec = codec;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        public void setCallback(EncoderCallback callback) {
            this.callback = callback;
        }

        void setInterrupted(boolean interrupted) {
            this.interrupted = interrupted;
        }

        /**
         * Output buffers are fetched again when the codec reports them changed. Other negative
         * codes than a format change are ignored, and the loop ends only on end of stream.
         */
        @Override
        public void run() {
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            while (true) {
                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 12000);
                if (outputBufferIndex >= 0) {
                    // Codec-config buffers are released without being forwarded; the callback gets
                    // that data through the output format instead.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        continue;
                    }

                    // The end-of-stream buffer is released, the callback is notified, and the
                    // thread ends; this is what stop's join waits for.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        if (callback != null) {
                            callback.onEncodeFinished(interrupted);
                        }
                        break;
                    }

                    ByteBuffer buf = outputBuffers[outputBufferIndex];
                    if (callback != null) {
                        // The buffer is released right after the callback returns, so the callback
                        // must finish with its contents before returning.
                        callback.onBufferAvailable(buf, bufferInfo);
                    }

                    codec.releaseOutputBuffer(outputBufferIndex, false);
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else {
                    if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat outputFormat = codec.getOutputFormat();
                        if (callback != null) {
                            callback.onFormatChanged(outputFormat);
                        }
                    }
                }
            }
        }
    }

    interface EncoderCallback {
        void onFormatChanged(MediaFormat format);
        void onBufferAvailable(ByteBuffer buf, MediaCodec.BufferInfo bufferInfo);
        void onEncodeFinished(boolean interrupted);
    }
}

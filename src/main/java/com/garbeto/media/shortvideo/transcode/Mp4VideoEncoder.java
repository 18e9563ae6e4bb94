/*
 * Drives a video encoder in one of two input modes and pulls its output on a separate thread. In
 * surface mode frames are drawn into getInputSurface(); in buffer mode encodeFrame converts RGBA
 * frames to the configured YUV layout and size and queues them. EncoderDrainThread dequeues
 * encoded output and passes formats, buffers and the end of stream to the listener. start() and
 * stop() bracket one session: stop signals end of input, waits for the drain thread to see end of
 * stream, then stops and releases the codec, so an instance can be used only once.
 */
package com.garbeto.media.shortvideo.transcode;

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

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Mp4VideoEncoder {
    private final static String TAG = "Mp4VideoEncoder";

    /**
     * Despite its name, holds the encoder's input buffers; only start(true) fills it, so
     * encodeFrame and signalEndOfStream need that mode.
     */
    private ByteBuffer[] outputBuffers;

    /**
     * True selects buffer input, which stop() ends by queuing a buffer flagged end-of-stream;
     * false selects surface input, ended with signalEndOfInputStream.
     */
    private boolean endOfStreamFlag;
    private int colorFormat;
    private int width, height;

    private EncoderDrainThread drainThread;
    private CodecWrapper encoder;

    public Mp4VideoEncoder(CodecWrapper encoder) {
        this.encoder = encoder;
        drainThread = new EncoderDrainThread(encoder);
    }

    public Surface getInputSurface() {
        return encoder.getInputSurface();
    }

    public void setColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Set the listener before start(), since the drain thread reads it on every event from the
     * moment it runs, including the first format change.
     */
    public void setListener(EncodedDataListener listener) {
        drainThread.setListener(listener);
    }

    public void start(boolean endStream) {
        encoder.start();
        drainThread.start();
        endOfStreamFlag = endStream;
        if (endStream) {
            outputBuffers = encoder.getInputBuffers();
        }
    }

    /**
     * The flag is handed to the drain thread before end of input is signalled, so onEnd reports
     * it; join() blocks until the drain thread sees the end-of-stream buffer, and only then is the
     * codec stopped and released.
     */
    public void stop(boolean success) {
        drainThread.setEndFlag(success);

        if (!endOfStreamFlag) {
            encoder.signalEndOfInputStream();
        } else {
            signalEndOfStream();
        }

        try {
            drainThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        encoder.stop();
        encoder.release();
    }

    private void signalEndOfStream() {
        int inputBufIndex;
        do {
            // Retries with a 12 ms timeout until an input buffer frees up, with no upper bound on
            // the wait.
            inputBufIndex = encoder.dequeueInputBuffer(12000L);
        } while (inputBufIndex < 0);
        byte[] bytes = new byte[1];
        ByteBuffer inputBuffer = outputBuffers[inputBufIndex];
        inputBuffer.clear();
        inputBuffer.put(bytes, 0, bytes.length);
        // One zero byte is queued with timestamp 0 and the end-of-stream flag; the drain thread
        // exits once this flag comes out of the encoder.
        encoder.queueInputBuffer(inputBufIndex, 0, bytes.length, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /**
     * Needs start(true) and a colour format set through setColorFormat; a frame whose conversion
     * returns null is logged and dropped.
     */
    public void encodeFrame(byte[] data, long pts, int srcWidth, int srcHeight) {
        byte[] resizeBytes = convertFrame(data, colorFormat,
                srcWidth, srcHeight, width, height);
        int inputBufIndex;
        if (resizeBytes != null) {
            do {
                inputBufIndex = encoder.dequeueInputBuffer(12000L);
            } while (inputBufIndex < 0);
            ByteBuffer inputBuffer = outputBuffers[inputBufIndex];
            inputBuffer.clear();
            inputBuffer.put(resizeBytes, 0, resizeBytes.length);
            encoder.queueInputBuffer(inputBufIndex, 0, resizeBytes.length, pts, 0);
        } else {
            Log.e(TAG, "transcode convert frame buffer return null!");
        }
    }

    /**
     * Converts an RGBA frame to planar I420 or semi-planar NV12, matching the codec colour format,
     * while scaling from the source size to the destination size; any other colour format yields
     * null.
     */
    private static byte[] convertFrame(byte[] data, int colorFormat, int srcWidth, int srcHeight,
                                       int dstWidth, int dstHeight) {
        byte[] ret = null;

        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                ret = LFGlJni.convertRGBA2I420(data, srcWidth, srcHeight, dstWidth, dstHeight, false, 0);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                ret = LFGlJni.convertRGBA2NV12(data, srcWidth, srcHeight, dstWidth, dstHeight, false, 0);
                break;
            default:
                Log.e(TAG, "transcode unsupport colorFormat!");
                break;
        }

        return ret;
    }

    private static class EncoderDrainThread extends Thread {
        private EncodedDataListener listener;
        private boolean endFlag;
        private CodecWrapper encoder;
        private MediaCodec.BufferInfo bufferInfo;

        EncoderDrainThread(CodecWrapper encoder) {
            this.encoder = encoder;

            bufferInfo = new MediaCodec.BufferInfo();
        }

        public void setListener(EncodedDataListener listener) {
            this.listener = listener;
        }

        void setEndFlag(boolean flag) {
            this.endFlag = flag;
        }

        @Override
        public void run() {
            // The output buffer array is fetched once and replaced only on
            // INFO_OUTPUT_BUFFERS_CHANGED, and indices from dequeueOutputBuffer point into it.
            ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();

            // Loops until the end-of-stream buffer arrives; a dequeue timeout or any other
            // negative status just retries.
            while (true) {
                int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 12000L);

                if (encoderStatus >= 0) {
                    // Codec config buffers are released without reaching the listener, which sees
                    // only frame data.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        encoder.releaseOutputBuffer(encoderStatus, false);
                        continue;
                    }

                    // The end-of-stream buffer ends the loop after onEnd, which carries the flag
                    // set by stop() rather than a codec status.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encoder.releaseOutputBuffer(encoderStatus, false);

                        if (listener != null) {
                            listener.onEnd(endFlag);
                        }
                        // finish
                        break;
                    }

                    ByteBuffer buf = encoderOutputBuffers[encoderStatus];

                    if (listener != null) {
                        listener.onBuffer(buf, bufferInfo);
                    }

                    encoder.releaseOutputBuffer(encoderStatus, false);
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encoderOutputBuffers = encoder.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = encoder.getOutputFormat();

                    if (listener != null) {
                        listener.onFormatChanged(newFormat);
                    }
                }
            }
        }
    }

    public interface EncodedDataListener {

        void onFormatChanged(MediaFormat format);

        void onBuffer(ByteBuffer buf, MediaCodec.BufferInfo bufferInfo);

        void onEnd(boolean success);
    }
}

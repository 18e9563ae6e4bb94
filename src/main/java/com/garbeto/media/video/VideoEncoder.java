/*
 * Encodes raw byte frames with a MediaCodec encoder through two worker threads. queueFrame stamps
 * each frame from the TimestampSource and puts it on a bounded queue. InputThread takes frames,
 * converts them to the codec's color format through LFGlJni and fills codec input buffers.
 * OutputThread passes encoded buffers and format changes to the EncoderCallback. start works only
 * once, setTimestampProvider must be called before frames arrive, and stop sets a shared flag and
 * interrupts the input thread; whichever thread exits last releases the codec.
 */
package com.garbeto.media.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.jni.LFGlJni;
import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.record.timestamp.TimestampSource;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.util.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

@TargetApi(18)
public class VideoEncoder {
    /**
     * True until the first start call, which makes start one-shot; the two threads could not be
     * started a second time anyway.
     */
    private boolean notStarted;
    /**
     * Color format chosen by CodecFactory; convertFormat uses it to pick the conversion.
     */
    private int codecId;
    private CodecWrapper codec;
    private int alignedWidth;
    private int alignedHeight;
    private BlockingDeque<Frame> frameQueue;
    private InputThread inputThread;
    private OutputThread outputThread;
    private TimestampSource timestampProvider;
    /**
     * Counts incoming frames for divisor-based dropping; stop resets it.
     */
    private int frameCounter;
    private long baseTimestamp;
    private float frameRateDivisor;
    /**
     * Stop flag read by both threads' loops.
     */
    private boolean stopRequested;
    private boolean released;
    private VideoConfig config;
    private EncoderCallback listener;

    public VideoEncoder(VideoConfig config, float frameRateDivisor) {
        notStarted = true;
        frameCounter = 0;
        baseTimestamp = -1L;
        this.frameRateDivisor = 1.0F;
        this.config = config;
        // Capacity 25; offer() drops the frame when the queue is full.
        frameQueue = new LinkedBlockingDeque<>(25);
        inputThread = new InputThread();
        outputThread = new OutputThread();
        this.frameRateDivisor = frameRateDivisor;
        alignedWidth = MediaUtils.alignTo16(config.height);
        alignedHeight = MediaUtils.alignTo16(config.width);
    }

    public void setOutputListener(EncoderCallback listener) {
        this.listener = listener;
    }

    public synchronized boolean start() {
        boolean ret = false;
        if (notStarted) {
            try {
                notStarted = false;
                stopRequested = false;
                // The color format is chosen first because the encoder is created with it.
                codecId = CodecFactory.selectColorFormat();
                codec = CodecFactory.createEncoder(config, codecId);
                codec.start();
                // The threads start only after codec.start, since both fetch codec buffers as soon
                // as they run.
                inputThread.start();
                outputThread.start();
                ret = true;
            } catch (Exception e) {
                // On failure the codec is released and the exception rethrown. notStarted stays
                // false, so a later start returns false.
                if (codec != null) {
                    codec.release();
                }

                throw (RuntimeException) e;
            }
        }

        return ret;
    }

    public void queueFrame(byte[] frame, int width, int height) {
        // Frames are ignored when no codec exists (before start or after the threads released it),
        // or when the array is null or a size is non-positive.
        if (codec != null && frame != null && !released && width > 0 && height > 0) {
            // with a divisor above 1 only every n-th frame is encoded
            if ((double) frameRateDivisor > 1.0D) {
                ++frameCounter;
                // The divisor is truncated: 2.5 acts as 2, so frames 2, 4 and 6 are kept and 1, 3
                // and 5 dropped.
                if (frameCounter % (int) frameRateDivisor != 0) {
                    return;
                }
            }

            Frame frame2 = new Frame();
            frame2.data = frame;
            // The timestamp is taken in microseconds when the frame is queued, not when it is
            // encoded.
            frame2.timestamp = timestampProvider.getTimestampUs();
            frame2.width = width;
            frame2.height = height;
            frameQueue.offer(frame2);
        }

    }

    public synchronized void stop() {
        stopRequested = true;
        // The interrupt wakes InputThread from take(). OutputThread sees the flag once its current
        // dequeue returns, after at most 12000 microseconds.
        inputThread.interrupt();
        baseTimestamp = -1L;
        frameCounter = 0;
    }

    // the codec is released by whichever thread finishes last
    private synchronized void releaseCodec() {
        // Being synchronized with both finished checks ensures the codec is stopped and released
        // only once, even when both threads finish together.
        if (codec != null && inputThread.isFinished() && outputThread.isFinished()) {
            codec.stop();
            codec.release();
            codec = null;
        }

    }

    private byte[] convertFormat(byte[] src, int format, int width, int height) {
        byte[] converted = null;
        switch (format) {
            // Each conversion also receives the aligned dimensions. Any other color format yields
            // null, and InputThread then queues nothing for that frame.
            case 19:
                converted = LFGlJni.convertRGBA2I420(src, width, height, alignedWidth, alignedHeight, false, 0);
                break;
            case 21:
                converted = LFGlJni.convertRGBA2NV12(src, width, height, alignedWidth, alignedHeight, false, 0);
        }

        return converted;
    }

    public void setTimestampProvider(TimestampSource timestampProvider) {
        this.timestampProvider = timestampProvider;
    }

    private static class Frame {
        public byte[] data;
        public long timestamp;
        public int width;
        public int height;
    }

    private class OutputThread extends Thread {
        private volatile boolean finished;
        private MediaCodec.BufferInfo bufferInfo;

        public void run() {
            ByteBuffer[] buffers = codec.getOutputBuffers();
            bufferInfo = new MediaCodec.BufferInfo();

            while (!stopRequested) {
                // Waits up to 12000 microseconds, so when idle the loop rechecks stopRequested
                // about every 12 ms.
                int index = codec.dequeueOutputBuffer(bufferInfo, 12000L);
                if (index >= 0) {
                    ByteBuffer outputBuffer = buffers[index];
                    // Buffers with flag bit 2 get size 0, so they are released without reaching
                    // the listener.
                    if ((bufferInfo.flags & 2) != 0) {
                        bufferInfo.size = 0;
                    }

                    if (bufferInfo.size != 0 && listener != null) {
                        listener.onOutputBuffer(outputBuffer, bufferInfo);
                    }

                    codec.releaseOutputBuffer(index, false);
                    // Flag bit 4 ends the loop even if stop was not requested.
                    if ((bufferInfo.flags & 4) != 0) {
                        Logger.debug("LfMedia", "Video end signal arrive");
                        break;
                    }
                } else if (index == -3) {
                    // A -3 index makes the cached output buffer array be fetched again before
                    // later indices are used against it.
                    buffers = codec.getOutputBuffers();
                } else if (index == -2) {
                    MediaFormat newFormat = codec.getOutputFormat();
                    if (listener != null) {
                        listener.onOutputFormatChanged(newFormat);
                    }
                }
            }

            // Marks this thread done before releaseCodec, which frees the codec only once
            // InputThread is done too.
            setFinished(true);
            releaseCodec();
        }

		private synchronized void setFinished(boolean finished) {
            this.finished = finished;
        }

        public synchronized boolean isFinished() {
            return finished;
        }
    }

    private class InputThread extends Thread {
        private volatile boolean finished;

        public void run() {
            ByteBuffer[] buffers = codec.getInputBuffers();

            while (!stopRequested) {
                try {
                    // take blocks until a frame arrives. The interrupt from stop throws
                    // InterruptedException, which is logged, and the loop then exits on
                    // stopRequested.
                    Frame frame = frameQueue.take();
                    if (frame != null) {
                        byte[] inputData = convertFormat(frame.data, codecId, frame.width, frame.height);

                        int inputBufferIndex;
                        // Spins until the codec frees an input buffer or stop is requested.
                        do {
                            inputBufferIndex = codec.dequeueInputBuffer(12000L);
                        } while (inputBufferIndex < 0 && !stopRequested);

                        // If stop arrived during the wait the index stays negative, and the frame
                        // is dropped.
                        if (inputData != null && inputBufferIndex >= 0) {
                            ByteBuffer inputBuffer = buffers[inputBufferIndex];
                            inputBuffer.clear();
                            inputBuffer.put(inputData, 0, inputData.length);
                            // The queue-time timestamp becomes the buffer's presentation time.
                            codec.queueInputBuffer(inputBufferIndex, 0, inputData.length, frame.timestamp, 0);
                        }
                    }
                } catch (InterruptedException e) {
                    Logger.error("BufferRecorder", "stop:" + Log.getStackTraceString(e));
                }
            }

            setFinished(true);
            releaseCodec();
        }

        private synchronized void setFinished(boolean finished) {
            this.finished = finished;
        }

        public synchronized boolean isFinished() {
            return finished;
        }
    }
}

/*
 * Feeds MediaExtractor samples through a decoding codec on one background thread and passes each
 * decoded buffer to an AudioSpeedCallback. Caller threads only set state: seek records a target,
 * pause and resume toggle a flag under pauseLock, and setLooping sets a flag. The decode thread
 * applies this state at the top of each loop pass in applySeek; there a pause blocks it, and a
 * pending seek repositions the extractor and flushes the codec. stop clears started, wakes a
 * paused thread and waits up to 300 ms; the thread itself then stops and releases the codec and
 * the extractor.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;

import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.util.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 负责音频的解码和变速。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioSpeedDecoder {

    private MediaExtractor extractor;
    private CodecWrapper codec;
    private SpeedDecodeThread decodeThread;

    private AudioSpeedCallback callback;//变速回调。

    /**
     * Clearing started ends the decode loop; these volatile flags are written by caller threads
     * and read by the decode thread.
     */
    private volatile boolean started;
    private volatile boolean seekPending;
    private volatile boolean inputEnded;
    private volatile boolean looping;
    private volatile boolean paused;
    /**
     * seekLock keeps seekPending and seekTargetUs consistent as a pair; pauseLock is the monitor
     * that a paused decode thread waits on.
     */
    private ReentrantLock seekLock = new ReentrantLock();
    private final Object pauseLock = new Object();
    private long seekTargetUs;
    /**
     * Presentation time of the last decoded non-config buffer, or the seek target right after a
     * seek; it restarts from the file's own timeline on every loop.
     */
    private long currentTimeUs;
    /**
     * Adds up currentTimeUs as it stands at each end of stream while looping: if that is 9,980,000
     * µs every time, two loops leave 19,960,000 µs.
     */
    private long loopOffsetUs;

    public AudioSpeedDecoder(MediaExtractor extractor, CodecWrapper codec) {
        this.extractor = extractor;
        this.codec = codec;
        this.decodeThread = new SpeedDecodeThread();
    }

    /**
     * 开始解码作业。
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        // The extractor goes back to time 0 before the thread starts reading; a seek made before
        // start stays pending and is applied on the first loop pass.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        currentTimeUs = 0L;
        started = true;
        decodeThread.start();
    }

    public synchronized void pause() {
        if (!started || paused) {
            return;
        }
        // paused is written under pauseLock so it cannot change between the decode thread's check
        // of it and its wait.
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public synchronized void resume() {
        if (!started || !paused) {
            return;
        }
        synchronized (pauseLock) {
            paused = false;
            // Wakes the decode thread blocked in waitIfPaused.
            pauseLock.notifyAll();
        }
    }

    /**
     * 停止解码作业。
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        // A paused thread must be woken here, or it would never see started cleared; it then
        // leaves through the check after applySeek.
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
        try {
            // Waits at most 300 ms; if the thread is still inside a codec call, stop returns
            // before the codec and extractor are released.
            decodeThread.join(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调整播放进度。
     */
    public void seek(long seekTarget) {
        // Only records the request; several seeks made before the decode thread's next pass
        // collapse into the last target.
        seekLock.lock();
        seekPending = true;
        seekTargetUs = seekTarget;
        seekLock.unlock();
    }

    /**
     * 设置是否循环播放。
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setCallback(AudioSpeedCallback callback) {
        this.callback = callback;
    }

    public long getCurrentTimeUs() {
        return currentTimeUs;
    }

    public long getLoopOffsetUs() {
        return loopOffsetUs;
    }

    /**
     * The while loop rechecks the flag after each wake-up, and an interrupt only prints a trace
     * before waiting again.
     */
    private void waitIfPaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs once per loop pass, so pause and seek take effect between rounds of codec work.
     */
    private void applySeek() {
        waitIfPaused();
        seekLock.lock();
        try {
            if (seekPending) {
                // Clearing inputEnded restarts feeding after an end of stream, which is how
                // looping and seeks after the end resume decoding.
                inputEnded = false;
                extractor.seekTo(seekTargetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // Flushing discards data still inside the codec so pre-seek audio is not delivered
                // after the jump. If it throws, the error is logged and seekPending stays set, so
                // the seek is tried again on the next pass.
                codec.flush();
                currentTimeUs = seekTargetUs;
                seekPending = false;
            }
        } catch (IllegalStateException e) {
            Logger.error("Failed to flush MediaCodec", e);
        } finally {
            seekLock.unlock();
        }
    }

    /**
     * 音频解码线程。
     */
    private class SpeedDecodeThread extends Thread {

        @Override
        public void run() {
            // The lock is held while the codec starts and its buffer arrays are fetched, so a
            // concurrent seek() call waits until this is done.
            seekLock.lock();
            codec.start();//启动MediaCodec解码器
            ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
            seekLock.unlock();

            int outputIndex;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            while (started) {

                applySeek();

                if (!started) {//seek后检查started状态
                    break;
                }

                if (!inputEnded) {
                    int inputIndex = codec.dequeueInputBuffer(12000L);
                    if (inputIndex >= 0) {
                        ByteBuffer buffer = codecInputBuffers[inputIndex];
                        buffer.clear();
                        // The sample is read and timed before advance(). When advance() reports no
                        // further sample, an empty end-of-stream buffer is queued in place of the
                        // data just read.
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        long presentationTimeUs = extractor.getSampleTime();
                        inputEnded = !extractor.advance();
                        if (!inputEnded) {
                            if (sampleSize >= 0) {
                                // Flag values of 0 or below are queued as 0.
                                int sampleFlags = extractor.getSampleFlags() > 0 ? extractor.getSampleFlags() : 0;
                                codec.queueInputBuffer(inputIndex, 0,
                                        sampleSize, presentationTimeUs, sampleFlags);
                            }
                        } else {
                            codec.queueInputBuffer(inputIndex, 0,
                                    0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            Logger.debug("AudioSpeedDecoder", "Input audio finish.");
                        }
                    }
                }
                // Waits up to 12 ms for the first output, then the inner loop drains the remaining
                // ready buffers with a zero timeout.
                outputIndex = codec.dequeueOutputBuffer(info, 12000L);
                if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    codecOutputBuffers = codec.getOutputBuffers();
                }
                while (outputIndex >= 0) {
                    ByteBuffer outputBuffer = codecOutputBuffers[outputIndex];
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {//不是编码配置buffer

                        currentTimeUs = info.presentationTimeUs;//获取时间戳
                        if (callback != null) {
                            // A buffer whose limit is 0 while its info offset is positive is
                            // skipped with a warning instead of being passed on.
                            if (outputBuffer.limit() == 0 && info.offset > 0) {
                                Logger.warn("AudioSpeedDecoder", "outputBuffer limit == 0.");
                            } else {
                                callback.onBuffer(outputBuffer, info);//回调
                            }
                        }
                    }

                    codec.releaseOutputBuffer(outputIndex, false);//释放buffer

                    // When not looping, onEnd(false) is reported, but the thread keeps polling the
                    // codec until stop() clears started.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {//解码结束
                        if (looping) {
                            loopOffsetUs = loopOffsetUs + currentTimeUs;//累计循环时长。
                            // This goes through the same pending-seek path, so the rewind happens
                            // on the next loop pass after this drain.
                            seek(0);
                            Logger.debug("AudioSpeedDecoder", "Looping, seek to start time.");
                        } else {
                            Logger.debug("AudioSpeedDecoder", "Decode finish.");
                            if (callback != null) {
                                callback.onEnd(false);
                            }
                        }
                    }
                    outputIndex = codec.dequeueOutputBuffer(info, 0L);
                    if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        codecOutputBuffers = codec.getOutputBuffers();
                    }
                }
            }
            Logger.debug("AudioSpeedDecoder", "Release mediacodec.");
            // Reached only after started is cleared; both the codec and the extractor are released
            // here by the decode thread.
            codec.stop();
            codec.release();

            Logger.debug("AudioSpeedDecoder", "Release MediaExtractor.");
            extractor.release();
        }
    }
}

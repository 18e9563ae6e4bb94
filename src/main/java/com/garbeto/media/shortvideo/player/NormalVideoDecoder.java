/*
 * Decodes a video track from a MediaExtractor through a CodecWrapper on its own DecodeLoop thread.
 * Each pass applies a pending seek or blocks while paused, then queues one sample and drains one
 * output buffer, reporting rendered frames to a FrameListener. Callers on other threads drive it
 * through start, pause, resume, seekTo, resumeAt, seekSync and stop, with lock and its condition
 * handing pause and seek state to the loop. start must run first; when the loop exits it releases
 * codec and extractor itself.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;

import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.util.ResourceUtils;
import com.garbeto.media.util.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Decode video normally in a thread.
 */
@TargetApi(18)
public class NormalVideoDecoder {
    /**
     * Set only by resumeAt. While true, drainOutput holds back frame callbacks until the target
     * frame arrives, and waitForSeek does not block even though paused is true.
     */
    private volatile boolean firstFrameAfterSeek = false;
    private long seekTimeUs;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * The loop awaits here while paused, and a seekTo caller awaits here until the loop has
     * applied its seek.
     */
    private Condition condition = lock.newCondition();

    private volatile boolean running;
    private volatile boolean seekPending;
    private volatile boolean paused;
    private volatile boolean inputEnded;

    public void setStopRequested(boolean stopRequested) {
        if (decodeLoop != null) {
            decodeLoop.setStopped(stopRequested);
        }
    }

    public interface FrameListener {
        void onFrameAvailable(MediaCodec.BufferInfo info);
        void onSeekFrame(MediaCodec.BufferInfo info, boolean result);
        void onDecodeFinished(boolean success);
    }

    private MediaExtractor extractor;

    private CodecWrapper codec;
    private DecodeLoop decodeLoop;
    private ByteBuffer[] inputBuffers;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public int getOutputIndex() {
        return outputIndex;
    }

    public void setOutputIndex(int outputIndex) {
        this.outputIndex = outputIndex;
    }

    private int outputIndex;
    private FrameListener frameListener;
    private ReentrantLock codecLock = new ReentrantLock();

    public NormalVideoDecoder(MediaExtractor extractor, CodecWrapper codec) {
        this.extractor = extractor;
        this.codec = codec;
        decodeLoop = new DecodeLoop();
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * The codec is started and its input buffers cached before the loop thread starts, because
     * feedInput indexes that array. Any exception leaves running false, so pause, resume and stop
     * then return early.
     */
    public void start() {
        if (!running) {
            try {
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                running = true;
                inputEnded = false;
                codec.start();
                inputBuffers = codec.getInputBuffers();
                decodeLoop.start();
            } catch (Exception e) {
                running = false;
            }
        }
    }

    /**
     * Only sets the flag; the loop blocks at its next waitForSeek, so one more feed and drain may
     * run after this returns.
     */
    public synchronized void pause() {
        if (!running || paused) {
            return;
        }

        markPaused();
    }

    public synchronized void resume() {
        if (!running || !paused) {
            return;
        }

        resumeLocked();
    }

    /**
     * resume comes first so that a loop blocked in waitForSeek wakes and sees running false. The
     * join is skipped on the loop thread itself, such as inside a FrameListener callback, because
     * a thread cannot wait for its own end.
     */
    public synchronized void stop() {
        Logger.debug("MagicVideoNormalDecoder", "Stop");
        if (!running) {
            return;
        }
        resume();
        running = false;
        try {
            if (Thread.currentThread() != decodeLoop) {
                decodeLoop.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * When paused, the seek and flush run on the caller thread while the loop stays blocked.
     * Otherwise the request is handed to the loop, and the caller waits until waitForSeek has
     * applied it.
     */
    public void seekTo(long timeUs) {
        lock.lock();
        if (paused) {
            inputEnded = false;
            extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codecLock.lock();
            codec.flush();
            codecLock.unlock();
        } else {
            seekPending = true;
            seekTimeUs = timeUs;
            try {
                condition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        lock.unlock();
    }

    /**
     * Wakes the loop with a pending seek while leaving paused true. The loop seeks, keeps decoding
     * because firstFrameAfterSeek skips the wait, reports the target frame, then blocks on its
     * next pass.
     */
    public void resumeAt(long timeUs) {
        lock.lock();

        inputEnded = false;
        seekTimeUs = timeUs;
        seekPending = true;
        paused = true;
        firstFrameAfterSeek = true;
        condition.signal();

        lock.unlock();
    }

    public void seekSync(long timeUs) {
        inputEnded = false;
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        codecLock.lock();
        codec.flush();
        codecLock.unlock();
    }

    private void markPaused() {
        lock.lock();
        paused = true;
        lock.unlock();
    }

    private void waitForSeek() {
        lock.lock();
        if (!firstFrameAfterSeek && paused) {
            try {
                condition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (seekPending) {
            inputEnded = false;
            extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
            seekPending = false;
            condition.signal();
        }
        lock.unlock();
    }

    private void resumeLocked() {
        lock.lock();
        paused = false;
        condition.signal();
        lock.unlock();
    }

    /**
     * A missed 12000 µs dequeue just moves on to drainOutput. After the end-of-stream buffer is
     * queued, feeding stops until a seek clears inputEnded.
     */
    private void feedInput() {
        if (inputEnded) {
            return;
        }
        codecLock.lock();
        int index = codec.dequeueInputBuffer(12000);
        codecLock.unlock();
        if (index >= 0) {
            ByteBuffer buffer = inputBuffers[index];
            int dataSize = extractor.readSampleData(buffer, 0);
            long sampleTimeUs = extractor.getSampleTime();

            if (dataSize < 0) {
                codec.queueInputBuffer(index, 0, 0, 0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputEnded = true;
                Logger.debug("LfMedia", "Input video complete.");
            } else {
                int flags = 0 ;
                if (extractor.getSampleFlags() > 0){
                    flags = extractor.getSampleFlags();
                }
                codec.queueInputBuffer(index, 0, dataSize,
                        sampleTimeUs, flags);
                extractor.advance();
            }
        }
    }

    private void drainOutput() {
        codecLock.lock();
        int index = codec.dequeueOutputBuffer(bufferInfo, 12000);
        codecLock.unlock();
        if (index >= 0) {
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                codec.releaseOutputBuffer(index, false);
            } else {
                // Frames are released to the surface before the listener checks, so frames decoded
                // on the way to a resumeAt target are drawn but not reported.
                boolean render = bufferInfo.size != 0;

                codec.releaseOutputBuffer(index, render);
                if (render) {
                    // With a positive outputIndex, the next rendered frame is reported at once as
                    // a normal frame. Otherwise frames are skipped until one reaches seekTimeUs.
                    // Example: with seekTimeUs 2,000,000 and a sync at 1,500,000, the frames from
                    // 1,500,000 pass silently and the one at 2,000,000 triggers onSeekFrame. A
                    // frame at 0 never counts.
                    if (firstFrameAfterSeek) {
                        if (getOutputIndex() > 0){
                            firstFrameAfterSeek = false;
                            if (frameListener != null) {
                                frameListener.onFrameAvailable(bufferInfo);
                            }
                        }else
                        if (bufferInfo.presentationTimeUs >= seekTimeUs && bufferInfo.presentationTimeUs != 0) {
                            firstFrameAfterSeek = false;
                            if (frameListener != null) {
                                frameListener.onSeekFrame(bufferInfo, true);
                            }
                        }
                    } else {
                        if (frameListener != null) {
                            frameListener.onFrameAvailable(bufferInfo);
                        }
                    }
                }
                // Reported with false; the loop keeps running after end of stream and exits only
                // through stop or setStopRequested.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Logger.debug("MagicVideoNormalDecoder", "Decode finish.");
                    if (frameListener != null)
                        frameListener.onDecodeFinished(false);
                }
            }
        }
    }

    private class DecodeLoop extends Thread {
        private volatile boolean stopRequested;
        void setStopped(boolean stopped) {
            stopRequested = stopped;
        }
        @Override
        public void run() {
            while (running && !stopRequested) {
                waitForSeek();
                feedInput();
                drainOutput();
            }
            Logger.log("VideoNormalDecoder finished...");
            releaseResources();
        }
    }

    private void releaseResources() {
        ResourceUtils.releaseWorker(codec);
        ResourceUtils.releaseExtractor(extractor);
    }
}

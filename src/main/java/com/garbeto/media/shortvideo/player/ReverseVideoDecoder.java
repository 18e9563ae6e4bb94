/*
 * Plays a video backwards by decoding it forward in segments that step back from the end. Each
 * segment starts at the sync sample at or before a point 500 ms ahead of the previous start, and
 * it is decoded up to that previous start. The ReverseDecodeLoop thread records the first sync
 * time, caches input buffers and seeks to durationUs, then repeats waitForSeek, feedInput and
 * drainOutput. drainOutput reports each frame as durationUs minus its timestamp. At a segment's
 * end it calls onSeekComplete and either seeks to the next earlier segment or, once the start is
 * at or before the first sync, stops and calls onReverseEnd.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;

import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.util.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Magic short video reverse decoder
 */
@TargetApi(18)
public class ReverseVideoDecoder {
    public interface ReverseFrameListener {
        void onFrameTime(long timeUs);

        void onSeekComplete();

        void onReverseEnd();
    }

    /**
     * End of the current segment: a segment ends at the first output at or past this time.
     */
    private long lastSeekUs;
    /**
     * Time of the first sync sample; segments keep stepping back while their start is later than
     * this.
     */
    private long endUs;

    private ReentrantLock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();

    private volatile boolean paused;
    private volatile boolean seekPending;
    private volatile boolean running;
    private volatile boolean inputEnded;

    private long seekTimeUs;

    private ReverseVideoDecoder.ReverseFrameListener listener;

    private MediaExtractor extractor;
    private CodecWrapper codec;
    private ReverseDecodeLoop decodeLoop;
    private ByteBuffer[] inputBuffers;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private long durationUs;
    private long targetUs;

    ReverseVideoDecoder(MediaExtractor extractor, CodecWrapper codec, long durationUs) {
        this.extractor = extractor;
        this.codec = codec;
        this.durationUs = durationUs;
        decodeLoop = new ReverseDecodeLoop();
    }

    public void setListener(ReverseVideoDecoder.ReverseFrameListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!running) {
            running = true;
            codec.start();
            decodeLoop.start();
        }
    }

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
        markResumed();
    }

    /**
     * resume and interrupt both wake a loop blocked in condition.await. The interrupt is caught
     * there, and the loop then sees running false, exits and releases resources before join
     * returns.
     */
    public synchronized void stop() {
        Logger.debug("MagicVideoNormalDecoder", "Stop");
        if (!running) {
            return;
        }
        resume();
        running = false;
        try {
            decodeLoop.interrupt();
            decodeLoop.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setStopRequested(boolean stopRequested) {
        if (decodeLoop != null) {
            decodeLoop.setStopped(stopRequested);
        }
    }

    /**
     * Starts the segment that ends at timeUs: targetUs becomes its sync start, and the extractor
     * is left there. The flush drops output from the previous segment. A time of 0 only stops
     * further input, without moving the extractor or flushing.
     */
    public void seekTo(long timeUs) {
        if (timeUs == 0) {
            inputEnded = true;
        } else {
            inputEnded = false;
            lastSeekUs = timeUs;
            targetUs = findSyncTime(timeUs);
            codec.flush();
        }
    }

    /**
     * Steps back 500000 µs and takes the sync at or before that point; if that sync is not earlier
     * than timeUs and the step has not reached 0, it steps back again. Example: timeUs 3,000,000
     * with syncs every 1,000,000 gives toseek 2,500,000 and returns 2,000,000.
     */
    private long findSyncTime(long timeUs) {
        long toseek = timeUs - 500000L;
        if (toseek <= 0) {
            toseek = 0;
        }
        extractor.seekTo(toseek, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long syncTimeUs = extractor.getSampleTime();
        if (timeUs <= syncTimeUs && toseek != 0) {
            return findSyncTime(toseek);
        } else {
            return syncTimeUs;
        }
    }

    private void markPaused() {
        lock.lock();
        paused = true;
        lock.unlock();
    }

    private void waitForSeek() {
        lock.lock();
        if (paused) {
            try {
                condition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (seekPending) {
            inputEnded = false;
            extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            targetUs = extractor.getSampleTime();
            lastSeekUs = seekTimeUs;
            codec.flush();
            seekPending = false;
            condition.signal();
        }
        lock.unlock();
    }

    private void markResumed() {
        lock.lock();
        paused = false;
        condition.signal();
        lock.unlock();
    }

    /**
     * Moves the extractor to the first sync at or after 0; run calls it before seekTo(durationUs)
     * repositions the extractor.
     */
    public void captureEndTime() {
        extractor.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC);
        endUs = extractor.getSampleTime();
    }

    public void refreshInputBuffers() {
        inputBuffers = codec.getInputBuffers();
    }

    private void feedInput() {
        if (inputEnded) {
            return;
        }

        int inputIndex = codec.dequeueInputBuffer(12000);
        if (inputIndex >= 0) {
            ByteBuffer buffer = inputBuffers[inputIndex];
            buffer.clear();

            int dataSize = extractor.readSampleData(buffer, 0);
            long sampleTimeUs = extractor.getSampleTime();

            if (dataSize >= 0) {
                int flags = 0 ;
                if (extractor.getSampleFlags() > 0){
                    flags = extractor.getSampleFlags();
                }

                codec.queueInputBuffer(inputIndex, 0, dataSize,
                        sampleTimeUs, flags);
                extractor.advance();
            } else {
                inputEnded = true;
                codec.queueInputBuffer(inputIndex, 0, 0, sampleTimeUs,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                Logger.debug("LfMedia", "Input video finish.");
            }
        }

    }

    private void drainOutput() {
        int outIndex = codec.dequeueOutputBuffer(bufferInfo, 12000);
        if (outIndex >= 0) {
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                codec.releaseOutputBuffer(outIndex, false);
            }else if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                codec.releaseOutputBuffer(outIndex, false);
                if (listener != null) {
                    listener.onSeekComplete();
                }
                if (targetUs > endUs) {
                    seekTo(targetUs);
                } else {
                    running = false;
                    if (listener != null) {
                        listener.onReverseEnd();
                    }
                }
            } else {
                boolean render = bufferInfo.size != 0;
                long presentationTimeUs = bufferInfo.presentationTimeUs;
                codec.releaseOutputBuffer(outIndex, render);
                if (null != codec) {
                    if (listener != null && render) {
                        // The frame at targetUs is left out because it is the last frame of the
                        // next segment, whose lastSeekUs equals this targetUs. A frame at 0 has no
                        // later segment, so it is reported. With durationUs 10,000,000, a frame at
                        // 9,500,000 is reported as 500,000.
                        if (presentationTimeUs == 0 || presentationTimeUs != targetUs) {
                            long time = durationUs - presentationTimeUs;
                            listener.onFrameTime(time);
                        }
                    }
                }
                // Reaching lastSeekUs ends the segment, and the next segment ends at this one's
                // start.
                boolean reachLast = presentationTimeUs >= lastSeekUs;
                if (reachLast) {
                    if (listener != null) {
                        listener.onSeekComplete();
                    }
                    if (targetUs > endUs) {
                        //continue seeking previous frame
                        seekTo(targetUs);
                    } else {
                        running = false;
                        if (listener != null) {
                            listener.onReverseEnd();
                        }
                    }
                }
            }
        }
    }

    /**
     * The end time and input buffers are captured before the first seek, since captureEndTime
     * moves the extractor and feedInput needs the buffer array.
     */
    private class ReverseDecodeLoop extends Thread {
        private volatile boolean stopRequested;

        void setStopped(boolean stopped) {
            stopRequested = stopped;
        }

        @Override
        public void run() {
            captureEndTime();
            refreshInputBuffers();

            seekTo(durationUs);
            while (running && !stopRequested) {
                waitForSeek();
                feedInput();
                drainOutput();
            }
            releaseAll();
        }
    }

    private void releaseAll() {
        Logger.debug("MagicVideoNormalDecoder", "Release mediacodec.");
        codec.stop();
        codec.release();
        Logger.debug("MagicVideoNormalDecoder", "Release MediaExtractor.");
        extractor.release();
    }
}

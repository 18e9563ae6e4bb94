/*
 * Decodes a video track on its own thread with MediaCodec, rendering to a Surface and pacing
 * frames against an external clock that reports its time through isReady. A seek flushes the codec
 * and drops output until the target time appears, while isReady blocks its caller. The decode
 * thread waits on syncLock while its frame leads the clock; isReady wakes it once the clock
 * passes, and seeks when video leads by more than maxAheadUs. lock guards pause and seek state,
 * syncLock the clock wait, seekLock the pending seek.
 */
package com.uc.falcon.decoder;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(16)
public class VideoDecoder extends SurfaceDecoder implements Runnable {
    private Thread thread;
    private boolean paused;
    private boolean running = false;
    private int timeoutUs = 1000;
    private final Object lock = new Object();
    private final Object syncLock = new Object();
    private final Object seekLock = new Object();

    private boolean loop = true;

    private long playbackTimeUs;
    private long lastPtsUs;
    /**
     * Set by each seek so one frame is decoded and shown even while paused, then cleared.
     */
    private boolean needsFirstFrame = true;
    /**
     * 400000 µs: the most video may lead the clock before isReady seeks, and the most it may lag
     * while frames are still reported to the sink.
     */
    private final long maxAheadUs = 400000L;
    /**
     * Target given to the codec but not yet reached in output, or -1.
     */
    private long pendingSeekUs = -1L;

    @Override
    public void setSource(MediaExtractor extractor, MediaFormat format, SurfaceTexture texture) {
        super.setSource(extractor, format, texture);

        if (seekTarget == -1L)
            seekTo(0);

        // Paused, but needsFirstFrame lets the frame at the start position render before the
        // thread first waits.
        paused = true;
        running = true;

        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void start() {
        if (running) {
            synchronized (lock) {
                paused = false;
                lock.notifyAll();
            }
        } else {
            if (seekTarget == -1L)
                seekTo(0);

            paused = false;
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    public void pause() {
        synchronized (lock) {
            paused = true;
        }
    }

    @Override
    public void stop() {
        // Wakes waits on every lock so the thread can exit before the join.
        running = false;

        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }

        synchronized (syncLock) {
            syncLock.notifyAll();
        }

        synchronized (seekLock) {
            seekLock.notifyAll();
        }

        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        playbackTimeUs = 0;
        lastPtsUs = 0;
    }

    @Override
    public void seekTo(long timeUs) {
        synchronized (this.lock) {
            super.seekTo(timeUs);
            needsFirstFrame = true;
            lock.notifyAll();
        }
        synchronized (syncLock) {
            syncLock.notifyAll();
        }
    }

    private void flushAndSeek(MediaCodec codec) {
        // A new seek starts only once the previous target frame has arrived; flush drops queued
        // buffers before the extractor moves to the sync sample at or before the target.
        if (seekTarget >= 0 && pendingSeekUs == -1L) {
            synchronized (lock) {
                codec.flush();

                extractor.seekTo(seekTarget, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                pendingSeekUs = seekTarget;
                seekTarget = -1L;
            }
        }
    }

    private boolean waitWhilePaused() {
        boolean waited = false;
        synchronized (lock) {
            if (paused && !needsFirstFrame) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waited = true;
            }
        }
        return waited;
    }

    private void queueInput(MediaCodec codec) {
        final int inIndex = codec.dequeueInputBuffer(timeoutUs);
        if (inIndex >= 0) {
            ByteBuffer buffer = CodecBuffers.getInputBuffer(codec, inIndex);
            ((Buffer) buffer).position(0);
            int sampleSize = extractor.readSampleData(buffer, 0);
            if (sampleSize == -1) {
                codec.queueInputBuffer(
                        inIndex, 0, 0,
                        extractor.getSampleTime(),
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                codec.queueInputBuffer(
                        inIndex, 0, sampleSize,
                        extractor.getSampleTime(),
                        extractor.getSampleFlags());
            }

            extractor.advance();
        }
    }

    @Override
    public void run() {
        final BufferInfo bufferInfo = new BufferInfo();
        MediaCodec codec;

        try {
            String type = format.getString(MediaFormat.KEY_MIME);
            codec = MediaCodec.createDecoderByType(type);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Output goes to the Surface: releasing with true renders a frame, false drops it.
        codec.configure(format, surface, null, 0);
        codec.start();

        while (running) {
            flushAndSeek(codec);

            // If we are paused, wait until someone calls start()
            if (waitWhilePaused())
                continue;

            queueInput(codec);

            int outIndex;
            do {
                outIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                if (outIndex >= 0) {
                    lastPtsUs = bufferInfo.presentationTimeUs;

                    // Frames before a pending target are dropped: seeking to 5000000 from a sync
                    // sample at 4000000 drops those from 4000000 up to just under 5000000. The
                    // first frame at or past the target, or end of stream, clears the seek and
                    // wakes isReady.
                    if (pendingSeekUs != -1L) {
                        synchronized (lock) {
                            if (lastPtsUs < pendingSeekUs
                                    && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                                codec.releaseOutputBuffer(outIndex, false);
                                continue;
                            }
                        }
                        synchronized (seekLock) {
                            pendingSeekUs = -1L;
                            seekLock.notifyAll();
                        }
                    }

                    codec.releaseOutputBuffer(outIndex, true);

                    if (needsFirstFrame) {
                        if (sink != null)
                            sink.onFrameReleased(0);
                        needsFirstFrame = false;
                    } else {
                        if (((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)) {
                            // A frame ahead of the clock waits on syncLock until isReady sees the
                            // clock pass it or starts a resync, or seekTo or stop wakes it; the
                            // running check skips the wait after stop.
                            if (lastPtsUs > playbackTimeUs) {
                                synchronized (syncLock) {
                                    if (running) {
                                        try {
                                            syncLock.wait();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        if (sink != null) {
                            // Frames lagging the clock by maxAheadUs or more are rendered but not
                            // reported: clock 1000000 and frame 500000 give a 500000 gap, not
                            // below 400000.
                            if (playbackTimeUs - lastPtsUs < maxAheadUs)
                                sink.onFrameReleased(0);
                        }
                    }

                    // With loop set, seekTo(0) queues a restart that flushAndSeek applies on the
                    // next pass.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (loop) {
                            seekTo(0L);
                        } else {
                            running = false;
                        }
                        break;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    codec.getOutputFormat();
                }
            } while (outIndex != MediaCodec.INFO_TRY_AGAIN_LATER);
        }

        // Runs on the decoder thread, so stop's join returns only after release.
        codec.flush();
        codec.stop();
        codec.release();
    }

    @Override
    public boolean isReady(long timeUs) {
        // Blocks the caller until a pending seek's target frame arrives or stop clears running.
        synchronized (seekLock) {
            while (pendingSeekUs != -1 && running) {
                try {
                    seekLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        playbackTimeUs = timeUs;

        // ahead is positive when video leads: frame 1000000 against clock 500000 gives 500000,
        // over 400000, so video seeks to 500000.
        long ahead = lastPtsUs - playbackTimeUs;
        if (ahead > maxAheadUs) {
            // We're way too far ahead, seek to where the audio clock claims we are
            if (seekTarget == -1L && pendingSeekUs == -1L) {
                // Only if no seek is already requested or pending; notifying frees a clock-waiting
                // thread to reach it.
                seekTo(playbackTimeUs);

                synchronized (syncLock) {
                    syncLock.notifyAll();
                }
            }
        } else if (ahead < 0) {
            // We're behind, poke the decode thread
            synchronized (syncLock) {
                syncLock.notifyAll();
            }
        }

        return true;
    }
}

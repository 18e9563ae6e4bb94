/*
 * Decodes one track with a MediaCodec on a dedicated thread, reading samples from a MediaExtractor
 * and handing each decoded output buffer to a DecodeListener. start seeks to 0, starts the codec
 * and launches the thread; each loop turn waits while paused, applies any pending seek, queues one
 * input sample and drains one output buffer. pause, resume and seekTo meet the thread through one
 * lock and condition, so seeks are applied on the decoding thread, or directly by the caller while
 * paused. The thread releases the codec and extractor when stopped, when asked to end, or when
 * draining throws.
 */
package com.garbeto.media.shortvideo.player;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.util.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class TrackDecoder {
    private volatile boolean started;
    private volatile boolean paused;
    private volatile boolean seeking;

    private long seekTarget;

    private ReentrantLock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();
    private DecodeListener listener;

    private MediaExtractor extractor;
    private CodecWrapper codec;
    private MediaCodec.BufferInfo bufferInfo;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private DecodeThread decodeThread;
    private volatile boolean inputEos;
    private volatile boolean exited;

    public TrackDecoder(MediaExtractor extractor, CodecWrapper wrapper) {
        this.extractor = extractor;
        this.codec = wrapper;
        // The thread object is created once here, and Java allows a Thread to be started only
        // once.
        this.decodeThread = new DecodeThread();
    }

    public synchronized void start() {
        if (!started) {
            extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            started = true;
            inputEos = false;
            codec.start();
            bufferInfo = new MediaCodec.BufferInfo();
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            decodeThread.start();
        }
    }

    public synchronized void pause() {
        if (started && !paused) {
            pauseDecoding();
        }
    }

    public synchronized void resume() {
        if (started && paused) {
            resumeDecoding();
        }
    }

    public synchronized void stop() {
        if (started) {
            // Resuming first wakes a paused thread from its condition wait so it can see started
            // is false and exit.
            resume();
            started = false;
            try {
                Thread current = Thread.currentThread();
                // Joining the current thread would wait forever, so a stop from inside a listener
                // callback skips the join.
                if (current != decodeThread) {
                    decodeThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only sets a flag; the decode thread sees it at the top of its next turn and releases the
     * codec.
     */
    public void onEnd(boolean stopRequested) {
        if (decodeThread != null) {
            decodeThread.setStopRequested(stopRequested);
        }
    }

    private class DecodeThread extends Thread {
        private volatile boolean stopRequested;

        void setStopRequested(boolean stopRequested) {
            this.stopRequested = stopRequested;
        }

        @Override
        public void run() {
            while (true) {
                if (!started || stopRequested) {
                    releaseCodec();
                    return;
                }
                waitIfSeeking();

                feedInput();

                // An end-of-stream buffer does not end the loop; the thread keeps polling until
                // stopped or until draining throws.
                boolean success = drainOutput();
                if (!success) {
                    releaseCodec();
                    return;
                }
            }
        }

    }

    public interface DecodeListener {
        void onOutputFormat(MediaFormat format);

        void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info);

        void onEnd(boolean forceStop);
    }

    public void setListener(DecodeListener listener) {
        this.listener = listener;
    }

    public void seekTo(long positionUs) {
        lock.lock();

        // While paused the decode thread is blocked, so the seek is applied directly on the
        // caller's thread.
        if (paused) {
            this.inputEos = false;
            extractor.seekTo(positionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
        } else if (started && !exited) {
            this.seeking = true;
            this.seekTarget = positionUs;
            try {
                // Waits until the decode thread applies the seek, or until it exits and signals
                // from releaseCodec.
                while (seeking && !exited) {
                    condition.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        lock.unlock();
    }

    public void seekNow(long positionUs) {
        this.inputEos = false;
        extractor.seekTo(positionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        codec.flush();
    }

    private void pauseDecoding() {
        lock.lock();
        paused = true;
        lock.unlock();
    }

    /**
     * Also the pause point: the decode thread blocks here until resumeDecoding signals the
     * condition.
     */
    private void waitIfSeeking() {
        lock.lock();

        try {
            while (paused) {
                condition.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (seeking) {
            this.inputEos = false;
            extractor.seekTo(seekTarget, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
            seeking = false;
            condition.signalAll();
        }

        lock.unlock();
    }

    private void resumeDecoding() {
        lock.lock();

        paused = false;
        condition.signalAll();

        lock.unlock();
    }

    private void feedInput() {
        if (!inputEos) {
            // Waits up to 12000 µs for a free input buffer and skips input for this turn if none
            // comes.
            int index = codec.dequeueInputBuffer(12000);
            if (index >= 0) {
                ByteBuffer buffer = inputBuffers[index];
                buffer.clear();
                int sampleSize = extractor.readSampleData(buffer, 0);
                long presentationTimeUs = extractor.getSampleTime();

                // A negative size means the extractor has no samples left; an empty buffer flagged
                // end of stream is queued once and input stops.
                inputEos = sampleSize < 0;

                if (!inputEos) {
                    if (sampleSize >= 0) {
                        int flags = (extractor.getSampleFlags() > 0) ? extractor.getSampleFlags() : 0;
                        codec.queueInputBuffer(index, 0, sampleSize, presentationTimeUs, flags);
                        extractor.advance();
                    }
                } else {
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    Logger.info("MagicAudioDecoder", "Input audio finish.");
                }
            }
        }
    }

    private boolean drainOutput() {
        try {
            int index = codec.dequeueOutputBuffer(bufferInfo, 12000);
            if (index >= 0) {
                // Codec-config buffers carry setup data rather than samples, so they go back to
                // the codec unseen by the listener.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    codec.releaseOutputBuffer(index, false);
                } else {
                    ByteBuffer buffer = outputBuffers[index];
                    if (listener != null) {
                        // The listener gets the buffer before it is released, since the codec may
                        // reuse its memory afterwards.
                        listener.onOutputBuffer(buffer, bufferInfo);
                    }
                    codec.releaseOutputBuffer(index, false);

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (listener != null) {
                            listener.onEnd(false);
                        }
                    }
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat mediaFormat = codec.getOutputFormat();
                if (listener != null) {
                    listener.onOutputFormat(mediaFormat);
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Marks the thread as exited and signals waiters, so a seekTo blocked on this thread returns.
     */
    private void releaseCodec() {
        try {
            codec.stop();
            codec.release();
            extractor.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lock.lock();
        exited = true;
        condition.signalAll();
        lock.unlock();
    }

}

/*
 * Decodes an audio track on its own thread with MediaCodec and hands every decoded buffer to a
 * FrameSink. setSource starts the thread paused with a seek to 0 queued; start, pause, seekTo and
 * stop steer it through flags guarded by lock. Each pass applies a pending seek, waits if paused,
 * feeds one extractor sample to the codec and drains all ready output; end of stream either loops
 * from 0 or ends the thread, which then stops and releases the codec.
 */
package com.uc.falcon.decoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(16)
public class AudioDecoder extends AbstractDecoder implements Runnable {

    private Thread thread;
    private MediaCodec codec;
    private boolean paused;
    private boolean running = false;
    private int timeoutUs = 1000;
    private final Object lock = new Object();
    private BufferInfo bufferInfo = new BufferInfo();

    @Override
    public void setSource(MediaExtractor extractor, MediaFormat format) {
        super.setSource(extractor, format);

        if (seekTarget == -1L)
            seekTo(0);

        paused = true;
        running = true;

        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void start() {
        // A live thread is only unpaused; once the thread has ended, by stop or a non-looping end
        // of stream, a fresh one is started.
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
        // running is cleared before the unpause so the woken thread sees it and leaves its loop;
        // join then waits until the codec is stopped and released.
        running = false;

        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }

        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void seekTo(long timeUs) {
        // Notifying a paused thread makes waitWhilePaused return true, so the loop restarts,
        // applies the seek and pauses again.
        synchronized (lock) {
            super.seekTo(timeUs);
            lock.notifyAll();
        }
    }

    private void applySeek() {
        // Seeks to the nearest sync sample at or before the target, then clears the target so it
        // applies once.
        if (seekTarget >= 0) {
            synchronized (lock) {
                extractor.seekTo(seekTarget, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                seekTarget = -1L;
            }
        }
    }

    private boolean waitWhilePaused() {
        boolean waited = false;
        synchronized (lock) {
            // Waits once; returning true sends run back to the loop top so a seek or stop is
            // handled first.
            if (paused) {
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

    @Override
    public void run() {
        try {
            String type = format.getString(MediaFormat.KEY_MIME);
            codec = MediaCodec.createDecoderByType(type);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        codec.configure(format, null, null, 0);
        codec.start();

        while (running) {
            applySeek();

            // If we are paused, wait until someone calls start()
            if (waitWhilePaused())
                continue;

            int inIndex = codec.dequeueInputBuffer(timeoutUs);
            if (inIndex >= 0) {
                ByteBuffer buffer = CodecBuffers.getInputBuffer(codec, inIndex);
                ((Buffer) buffer).position(0);
                int sampleSize = extractor.readSampleData(buffer, 0);
                // -1 means no samples remain; an empty buffer flagged END_OF_STREAM tells the
                // codec that input has ended.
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

            int outIndex;
            // Drains until dequeue reports INFO_TRY_AGAIN_LATER, so one input sample can yield
            // none or several outputs.
            do {
                outIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                if (outIndex >= 0) {
                    // Codec config data is not passed on; continue jumps to the loop test, which
                    // keeps draining because the index is non-negative.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(outIndex, false);
                        continue;
                    }

                    ByteBuffer buffer = CodecBuffers.getOutputBuffer(codec, outIndex);
                    if (sink != null) {
                        // The frame points into the codec's own buffer, released right after
                        // process returns, so the sink must be done with it by then.
                        final MediaFrame frame = new MediaFrame();
                        frame.data = buffer;
                        frame.size = bufferInfo.size;
                        frame.offset = bufferInfo.offset;
                        frame.timeUs = bufferInfo.presentationTimeUs;
                        frame.flags = bufferInfo.flags;

                        sink.process(frame);
                        isReady(frame.timeUs);
                    }

                    codec.releaseOutputBuffer(outIndex, false);

                    // With loop set, seekTo(0) is applied by applySeek on the next pass and flush
                    // clears the codec; otherwise clearing running ends the outer loop.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (loop) {
                            seekTo(0L);
                            codec.flush();
                        } else {
                            running = false;
                        }
                        break;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The new sample rate and channel count let the sink open a matching output.
                    final MediaFormat format = codec.getOutputFormat();

                    if (sink != null) {
                        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        sink.onFormatChanged(sampleRate, channels);
                    }
                }
            } while (outIndex != MediaCodec.INFO_TRY_AGAIN_LATER);
        }

        codec.stop();
        codec.release();
    }
}

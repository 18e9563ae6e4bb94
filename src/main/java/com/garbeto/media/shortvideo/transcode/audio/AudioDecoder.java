/*
 * Decodes the audio track read by a MediaExtractor with a CodecWrapper, using two threads that
 * meet at the codec. InputThread walks the configured time ranges, seeks to each start and queues
 * samples with timestamps rebased from the range start, and it can loop. OutputThread drains
 * decoded buffers into the AudioSpeedCallback until it sees end of stream, then stops and releases
 * the codec. Ranges have to be set before start. stop and setCancelled work by making the input
 * side queue end of stream, which is what lets the output thread finish.
 */
package com.garbeto.media.shortvideo.transcode.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.shortvideo.audio.AudioSpeedCallback;
import com.garbeto.media.util.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Uses a codec wrapper and MediaExtractor to decode the audio track of a file
 * into ByteBuffers, obtainable over the AudioSpeedCallback interface.
 */
@TargetApi(18)
public class AudioDecoder {

    private InputThread inputThread;
    private OutputThread outputThread;
    private CodecWrapper codec;

    public AudioDecoder(CodecWrapper codec, MediaExtractor extractor) {
        this.codec = codec;
        inputThread = new InputThread(codec, extractor);
        outputThread = new OutputThread(codec);
    }

    /**
     * Replaces any earlier ranges with this single range rather than appending to them.
     */
    public void addTimeRange(long start, long duration) {
        ArrayList<TimeRange> timeRanges = new ArrayList<TimeRange>();
        timeRanges.add(new TimeRange(start, duration));
        setTimeRanges(timeRanges);
    }

    /**
     * Set this before start, because InputThread.run reads the list as soon as it begins.
     */
    public void setTimeRanges(ArrayList<TimeRange> ranges) {
        inputThread.setTimeRanges(ranges);
    }

    public void setLooping(boolean loop) {
        inputThread.setLoop(loop);
    }

    public void start() {
        // The codec starts before the threads so both can dequeue buffers immediately.
        codec.start();
        inputThread.start();
        outputThread.start();
    }

    public void setListener(AudioSpeedCallback listener) {
        outputThread.setListener(listener);
    }

    /**
     * Without ranges the whole file is decoded.
     */
    public void setRangeEnabled(boolean enabled) {
        // Only false has an effect, setting one range from 0 with a Long.MAX_VALUE duration; true
        // leaves the current ranges as they are.
        if (!enabled) {
            addTimeRange(0, Long.MAX_VALUE);
        }
    }

    public void setCancelled(boolean cancelled) {
        // The output loop never checks its flag; it ends once the input thread sees the flag after
        // its next advance and queues end of stream.
        inputThread.setStopped(cancelled);
        outputThread.setStopped(cancelled);
    }

    public void release() {
        codec.release();
    }

    public void stop() {
        // Joins input first, then output, so it returns only after end of stream has passed
        // through the codec and the output thread has stopped and released it.
        inputThread.setStopped(true);
        outputThread.setStopped(true);
        try {
            inputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.i("AudioCutDecoder", "InputThread joined.");
        try {
            outputThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.i("AudioCutDecoder", "OutputThread joined.");
    }

    /**
     * Returns after both threads in the decoder have stopped. When using non-looping playback the
     * returning should come naturally. When looping, call stop() first, which will cause the threads
     * to stop.
     */
    public void waitUntilFinished() {
        if (inputThread != null) {
            try {
                inputThread.join();
            } catch (InterruptedException e) {
                Logger.e("AudioCutDecoder", "waitUnitFinish error:" + Log.getStackTraceString(e));
            }
        }
        if (outputThread != null) {
            try {
                outputThread.join();
            } catch (InterruptedException e) {
                Logger.e("AudioCutDecoder", "waitUnitFinish error:" + Log.getStackTraceString(e));
            }
        }
    }

    private static class OutputThread extends Thread {
        private CodecWrapper codec;
        private AudioSpeedCallback listener;
        private MediaCodec.BufferInfo bufferInfo;
        private volatile boolean stopped;

        OutputThread(CodecWrapper codec) {
            this.codec = codec;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        void setListener(AudioSpeedCallback listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Uses the array-based buffer API; the array is fetched again when the codec reports
            // INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            while (true) {
                // Times out after 12,000 µs; a timeout code matches no branch, so the loop simply
                // polls again.
                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 12000);
                if (outputBufferIndex >= 0) {
                    // Codec config buffers carry no audio and are returned without reaching the
                    // listener.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                    } else {
                        ByteBuffer byteBuffer = outputBuffers[outputBufferIndex];

                        // We've got a new frame
                        if (listener != null) {
                            // The buffer goes back to the codec right after onBuffer returns, so
                            // the listener must consume or copy the data inside the callback.
                            listener.onBuffer(byteBuffer, bufferInfo);
                        }
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        // The end-of-stream buffer is delivered to the listener as well and then
                        // ends the loop; this is the loop's only exit.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break;
                        }
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = codec.getOutputFormat();
                    if (listener != null) {
                        listener.onFormatChanged(format);
                    }
                }
            }
            if (listener != null) {
                // stopped tells the listener whether the end followed a stop request.
                listener.onEnd(stopped);
            }
            Logger.i("AudioCutDecoder", "Decode finish");
            codec.stop();
            codec.release();
        }
    }

    private static class InputThread extends Thread {
        private long presentationTimeUs;
        private CodecWrapper codec;
        private MediaExtractor extractor;
        private volatile boolean stopped;
        private volatile boolean loop;
        /**
         * Time added to sample timestamps after each restart, which keeps output timestamps
         * increasing across loops.
         */
        private long loopOffsetUs;
        private ArrayList<TimeRange> timeRanges;

        InputThread(CodecWrapper codec, MediaExtractor extractor) {
            this.codec = codec;
            this.extractor = extractor;
        }

        void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        void setTimeRanges(ArrayList<TimeRange> ranges) {
            this.timeRanges = ranges;
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }

        /**
         * Returns true once end of stream has been queued and false to hand over to the next
         * range.
         */
        private boolean feedRange(long start, long end, long duration, boolean lastRange) {
            // Seeking to the previous sync sample can land before start; those early samples are
            // queued below as empty buffers.
            extractor.seekTo(start, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            boolean finished = false;
            long lastSampleTime = 0;

            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            while (!finished) {
                int index = codec.dequeueInputBuffer(12000);
                if (index >= 0) {
                    ByteBuffer buffer = inputBuffers[index];
                    buffer.clear();
                    int n = extractor.readSampleData(buffer, 0);
                    long sampleTime = extractor.getSampleTime();
                    if (sampleTime > 0) {
                        lastSampleTime = sampleTime;
                    }
                    boolean advancedToNext = true;
                    // Example: start 2,000,000, sampleTime 2,500,000 and no offset give 500,000.
                    // Because the loop offset is included, duration caps the total output across
                    // loops.
                    presentationTimeUs = loopOffsetUs + sampleTime - start;
                    if (presentationTimeUs >= duration) {
                        advancedToNext = false;
                    } else if (sampleTime >= end || sampleTime < 0) {
                        if (loop) {
                            // Restarts the range and grows the offset by the span played; for
                            // example, start 1,000,000 and a last sample at 2,980,000 add
                            // 1,980,000. The dequeued buffer goes back empty so the codec gets it
                            // back.
                            extractor.seekTo(start, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            loopOffsetUs += lastSampleTime - start;
                            Logger.i("AudioCutDecoder", "Input audio going to loop");
                            codec.queueInputBuffer(index, 0, 0, presentationTimeUs, 0);
                            continue;
                        }
                        advancedToNext = false;
                    }

                    // Finishes when the extractor has no further sample or a stop was requested.
                    finished = !extractor.advance() || stopped;

                    // Take care of terminating the loop, or restart from the beginning when looping
                    if (finished) {
                        // This loop restarts from 0 rather than from start and adds the full last
                        // sample time to the offset.
                        if (loop && !stopped) {
                            extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            loopOffsetUs += lastSampleTime;
                            finished = false;
                            codec.queueInputBuffer(index, 0, 0, presentationTimeUs, 0);
                            continue;
                        } else {
                            // End of stream is signalled with the last sample, when it is one to
                            // keep, or else with an empty buffer, carrying the last computed time.
                            codec.queueInputBuffer(index, 0, advancedToNext && n >= 0 && sampleTime >= start ? n : 0,
                                    presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            if (finished) {
                                Logger.i("AudioCutDecoder", "Input audio finish");
                            } else {
                                Logger.i("AudioCutDecoder", "Input audio interrupted");
                            }
                            extractor.release();
                            // Returning true stops run from feeding any later range.
                            return true;
                        }
                    }

                    // Past the duration or the range end without looping: the last range ends the
                    // stream, and other ranges hand over to the next one.
                    if (!advancedToNext) {
                        if (lastRange) {
                            codec.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            extractor.release();
                            return true; // Finished
                        } else {
                            return false; // Go to next time range
                        }
                    }

                    // Samples before start and failed reads are queued as empty buffers, so the
                    // dequeued index still returns to the codec.
                    if (n >= 0 && sampleTime >= start) {

                        int flags = 0;

                        // Only positive extractor flags are forwarded; otherwise 0 is used.
                        if (extractor.getSampleFlags() > 0) {
                            flags = extractor.getSampleFlags();
                        }

                        codec.queueInputBuffer(index, 0, n, presentationTimeUs, flags);
                    } else {
                        codec.queueInputBuffer(index, 0, 0, presentationTimeUs, 0);
                    }
                }
            }
            return false;
        }

        @Override
        public void run() {
            // Ranges are fed in order; a true result means end of stream has been queued, so later
            // ranges are skipped.
            for (int i = 0; i < timeRanges.size(); i++) {
                TimeRange range = timeRanges.get(i);
                if (feedRange(range.start, range.end, range.duration, i == timeRanges.size() - 1)) {
                    break;
                }
            }
        }
    }
}

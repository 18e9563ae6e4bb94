/*
 * Plays an MP4 video track backwards by decoding it one group of pictures at a time, from the end
 * of the stream back toward the first sync sample. A worker thread feeds extractor samples into a
 * CodecWrapper and drains decoded frames, rendering every non-empty one. Each pass decodes forward
 * from a sync sample up to the pass's target time. When the target is reached, the next pass
 * targets that sync sample and starts from an earlier one. Listeners get progress measured from
 * the end, a call per finished pass, and completion once the earliest group is done.
 */
package com.garbeto.media.shortvideo.reverse;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.util.Logger;

import java.nio.ByteBuffer;

/*
 * Decode mp4 frame by frame reverse.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class Mp4ReverseDecoder {

    /**
     * Called on the worker thread: onProgress gets the rendered frame's distance from duration,
     * onLoop follows each finished pass, and onComplete tells whether decoding was stopped early.
     */
    interface Listener {
        void onProgress(long decodeTime);
        void onLoop();
        void onComplete(boolean abort);
    }

    private ReverseWorker worker;
    private CodecWrapper codec;

    Mp4ReverseDecoder(MediaExtractor extractor, CodecWrapper codec, long duration) {
        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        this.codec = codec;
        this.worker = new ReverseWorker(this.codec, extractor, duration);
    }

    public void setListener(Listener mp4ReverseListener) {
        this.worker.setListener(mp4ReverseListener);
    }

    /**
     * The codec must be started before the worker begins dequeuing from it, and setListener should
     * come first so no early callback is lost.
     */
    public void start() {
        codec.start();
        worker.start();
    }

    private static class ReverseWorker extends Thread {
        private CodecWrapper codec;
        private Listener listener;
        /**
         * Fetched once when the thread starts; indices returned by dequeueInputBuffer select into
         * this array.
         */
        private ByteBuffer[] inputBuffers;
        private MediaCodec.BufferInfo bufferInfo;
        private MediaExtractor extractor;

        // Time of the first sync sample, where reverse decoding ends.
        private long endTime;

        // When seek(pts), find the gop start by pts.
        private long seekPosition;
        /**
         * Stream length in microseconds; the first pass targets it, and progress is reported as
         * duration minus frame time.
         */
        private long duration;

        /**
         * Set once no more samples will be queued for the current pass, and reset by each new
         * seek.
         */
        private boolean inputEos;
        private boolean stopRequested;
        private boolean released;

        /**
         * Presentation time at which the current pass stops: duration for the first pass, then the
         * start of the group decoded before.
         */
        private long targetTime;

        ReverseWorker(CodecWrapper codec, MediaExtractor extractor, long duration) {
            this.codec = codec;
            this.bufferInfo = new MediaCodec.BufferInfo();
            this.extractor = extractor;
            this.duration = duration;
        }

        public void setListener(Listener mp4ReverseListener) {
            this.listener = mp4ReverseListener;
        }

        @Override
        public void run() {
            inputBuffers = codec.getInputBuffers();
            // endTime must be known before the first pass, because every pass end compares
            // seekPosition with it to decide whether to go on.
            seekToEnd();
            seekToTime(duration);

            // Each iteration tries one input and one output buffer, each waiting up to 12 ms, so
            // input and output interleave on a single thread.
            while (!(released)) {
                feedInput();
                drainOutput();
            }
        }

        public void seekToEnd() {
            extractor.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC);
            endTime = extractor.getSampleTime();
        }

        public void seekToTime(long time) {
            // A zero target leaves nothing before it, so input is marked finished and only the
            // codec's remaining output is drained.
            if (time == 0) {
                inputEos = true;
            } else {
                inputEos = false;
                targetTime = time;
                seekPosition = findKeyframeBefore(time);
                // Flushing drops decoder state from the previous pass, so decoding restarts at the
                // sync sample the extractor now sits on.
                codec.flush();
            }
        }

        // time in us.
        private long findKeyframeBefore(long time) {
            // Looks half a second before the target. Example: time 2,000,000 gives 1,500,000; if
            // the sync sample there is at 1,000,000, it lies below the target and is returned,
            // with the extractor left on it.
            long seekPosition = time - 500000;
            if (seekPosition <= 0) {
                seekPosition = 0;
            }

            boolean recurse;
            extractor.seekTo(seekPosition, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long firstSample = extractor.getSampleTime();
            // The sync sample is not before the target yet, step further back.
            if (time <= firstSample && seekPosition != 0) {
                recurse = true;
                // The recursive call re-seeks the extractor, so the extractor ends on the sample
                // whose time is returned.
                seekPosition = findKeyframeBefore(seekPosition);
            } else {
                recurse = false;
            }

            if (recurse == false) 
                seekPosition = firstSample;

            return seekPosition;
        }

        private void feedInput() {
            if (!inputEos) {
                int inputIndex = codec.dequeueInputBuffer(12000L);
                if (inputIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inputIndex];
                    buffer.clear();
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    long presentationTimeUs = extractor.getSampleTime();

                    if (sampleSize >= 0) {
                        // Only positive sample flags are passed on; a negative value from
                        // getSampleFlags becomes 0.
                        int flags = (extractor.getSampleFlags() > 0) ?
                                extractor.getSampleFlags() : 0;
                        codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, flags);
                    }

                    // Input ends only when advancing fails and the read returned no data, so the
                    // last real sample is queued first.
                    inputEos = !extractor.advance() && sampleSize < 0;
                    if (inputEos) {
                        // The closing buffer reuses the dequeued index and carries no data.
                        codec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, 4);
                        Logger.log("LfMedia", "Input video finish.");
                    }
                }
            }
        }

        private void drainOutput() {
            int index = codec.dequeueOutputBuffer(bufferInfo, 12000);
            if (index >= 0) {
                // Codec configuration outputs hold no frame and are returned without rendering.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    codec.releaseOutputBuffer(index, false);
                } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    codec.releaseOutputBuffer(index, false);
                    if (listener != null) listener.onLoop();
                    // Input ended before targetTime was reached, so the pass restarts from the
                    // current group's start, or decoding finishes at or before endTime.
                    if (seekPosition > endTime) {
                        seekToTime(seekPosition);
                    } else {
                        release();
                        if (listener != null) listener.onComplete(false);
                    }
                } else {
                    // Empty buffers are released unrendered and produce no progress callback.
                    boolean render = (bufferInfo.size != 0);
                    long presentationTimeUs = bufferInfo.presentationTimeUs;
                    codec.releaseOutputBuffer(index, render);

                    if (listener != null && render)
                        listener.onProgress(duration - presentationTimeUs);

                    // A pass ends at the first output frame whose time reaches targetTime; the
                    // frames before it were decoded forward from seekPosition.
                    boolean reachedEnd = (presentationTimeUs >= targetTime);
                    if (reachedEnd) {
                        Log.d("Test", "Gop end");
                        if (listener != null) listener.onLoop();
                        if (seekPosition > endTime) {
                            seekToTime(seekPosition);
                        } else {
                            release();
                            if (listener != null) listener.onComplete(false);
                        }
                    }

                    final boolean abort = stopRequested;
                    if (abort) {
                        release();
                        if (listener != null) listener.onComplete(true);
                    }
                }
            }
        }

        /**
         * Setting released ends the run loop once the current drain returns.
         */
        private void release() {
            Logger.log("Mp4ReverseDecoder", "Release mediacodec.");
            released = true;
            codec.stop();
            codec.release();
        }
    }
}

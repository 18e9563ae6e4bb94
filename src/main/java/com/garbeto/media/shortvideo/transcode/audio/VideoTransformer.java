/*
 * Decodes the video samples of one or more time ranges through a supplied codec on a
 * VideoFeedThread, and gives a listener the shifted timestamp of each decoded frame so that the
 * ranges follow one another. setTimeRanges must come before setListener, start, cancel and stop,
 * since they all use the thread it creates. start starts the codec and then the thread. Frames are
 * released with render set when they hold data, and the listener sees only their BufferInfo. Both
 * cancel and stop end decoding, but only cancel reports onFinish(true).
 */
package com.garbeto.media.shortvideo.transcode.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;

import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.util.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 根据不同的|startUs|和|endUs|，来解码某段视频的数据
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoTransformer {
    private static final String LOG_TAG = "LfMedia";
    private MediaExtractor extractor;
    private CodecWrapper codec;
    private VideoFeedThread feedThread;

    public VideoTransformer(MediaExtractor extractor, CodecWrapper codec) {
        this.extractor = extractor;
        this.codec = codec;
    }

    public void setTimeRanges(ArrayList<TimeRange> timeRanges) {
        feedThread = new VideoFeedThread(this.codec, this.extractor, timeRanges);
    }

    public void setListener(VideoListener listener) {
        feedThread.setListener(listener);
    }

    /**
     * Moves the extractor to the sync sample at or before seekTime and discards what the codec
     * holds. The next feedRange still seeks to its own range start.
     */
    public void seek(long seekTime) {
        extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        codec.flush();
    }

    public void start() {
        codec.start();
        feedThread.start();
    }

    public void cancel() {
        feedThread.setCancelled(true);
    }

    public void stop() {
        feedThread.setStopped(true);
    }

    private static class VideoFeedThread extends Thread {
        private CodecWrapper codec;
        private MediaCodec.BufferInfo bufferInfo;
        private MediaExtractor extractor;
        private ArrayList<TimeRange> ranges;
        private VideoListener listener;
        private boolean cancelled;
        private boolean stopped;
        /**
         * The last timestamp reported, kept across ranges so that output times never go backwards.
         */
        private long lastTime = 0;

        VideoFeedThread(CodecWrapper codec, MediaExtractor extractor, ArrayList<TimeRange> ranges) {
            this.codec = codec;
            this.bufferInfo = new MediaCodec.BufferInfo();
            this.extractor = extractor;
            this.ranges = ranges;
        }

        void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            // Each later range is shifted back by the sum of all gaps between ranges so far; the
            // first keeps its original times.
            long lastEnd = 0, timeOffset = 0;
            boolean finished;
            for (int i = 0; i < ranges.size(); i++) {
                TimeRange range = ranges.get(i);
                long start = range.start;
                long end = range.end;
                if (i == 0) {
                    timeOffset = 0;
                } else {
                    // For example, with ranges 1–3 s and 4–6 s the offset is 1 s, so a frame at 4
                    // s is reported at 3 s.
                    timeOffset += start - lastEnd;
                }
                finished = feedRange(start, end, i == ranges.size() - 1, timeOffset);
                if (finished) {
                    break;
                }
                lastEnd = end;
            }
        }

        public void setListener(VideoListener listener) {
            this.listener = listener;
        }

        /**
         * 将extractor的时间戳拨到执行的本次startUs
         *
         * @param startUs  指定区间的startUs
         * @param endUs    指定区间的endUs
         * @param isLast   是不是最后要解码的一段
         * @param timeJump 从时间戳中减去的偏移量
         * @return 是否已结束全部解码
         */
        private boolean feedRange(long startUs, long endUs, boolean isLast, long timeJump) {
            // Now Drive thru Data until we reach our end point
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // Input buffers are fetched once per range and indexed by the value that
            // dequeueInputBuffer returns.
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer buffer;
            boolean inputDone = false;
            boolean gotFrame;
            boolean finished = false;
            int inputBufIndex;
            int flags;
            int size;
            long sampleTime;
            long presentationTimeUs;

            while (!stopped) {
                if (!inputDone) {
                    // Waits up to 12,000 µs for a free input buffer; on a timeout it goes on to
                    // poll output.
                    inputBufIndex = codec.dequeueInputBuffer(12000);
                    if (inputBufIndex >= 0) {
                        buffer = inputBuffers[inputBufIndex];
                        buffer.clear();
                        size = extractor.readSampleData(buffer, 0);
                        sampleTime = extractor.getSampleTime();
                        if (size >= 0) {
                            // Negative sample flags are sent as 0.
                            flags = (extractor.getSampleFlags() > 0) ? extractor.getSampleFlags() : 0;
                            codec.queueInputBuffer(inputBufIndex, 0, size, sampleTime, flags);
                            extractor.advance();
                        }

                        // A negative size means the extractor has no more samples. An empty
                        // end-of-stream buffer is queued instead, and input stops for this range.
                        inputDone = size < 0;
                        if (inputDone) {
                            codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            Logger.debug(VideoTransformer.LOG_TAG, "Input video finish.");
                        }
                    }
                }

                //获取解码buffer下标
                int status = codec.dequeueOutputBuffer(bufferInfo, 12000);
                // Negative statuses, which are timeouts or codec notices, reach the else branch,
                // and the loop polls again.
                if (status >= 0) {
                    // Codec-config buffers hold no frame, so they are released without rendering.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(status, false);
                        continue;
                    }
                    gotFrame = bufferInfo.size != 0;
                    presentationTimeUs = bufferInfo.presentationTimeUs;
                    // Release Buffer
                    codec.releaseOutputBuffer(status, gotFrame);
                    // Frames decoded from the sync point before startUs are released but not
                    // reported.
                    if (gotFrame && presentationTimeUs >= startUs) {
                        if (listener != null) {
                            // 保证输出的时间戳不回退
                            bufferInfo.presentationTimeUs = presentationTimeUs - timeJump;
                            // For example, with lastTime 3,000,000 a shifted time of 2,990,000 is
                            // reported as 3,000,000.
                            if (bufferInfo.presentationTimeUs < lastTime) {
                                bufferInfo.presentationTimeUs = lastTime;
                            }
                            listener.onBuffer(bufferInfo);
                        }
                        lastTime = bufferInfo.presentationTimeUs;
                    }

                    // End of stream, cancel or stop ends all ranges: the listener is told, and the
                    // codec is stopped and released.
                    finished = ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || cancelled || stopped);
                    if (finished) {
                        if (listener != null) {
                            listener.onFinish(cancelled);
                        }
                        codec.stop();
                        codec.release();
                        break;
                    }
                } else {
                    continue;
                }
                // This compares the unshifted time, so the first frame past endUs has already been
                // reported. For an earlier range it returns false, and run seeks to the next
                // range.
                if (presentationTimeUs > endUs) {
                    if (isLast) {
                        if (listener != null) {
                            listener.onFinish(cancelled);
                        }
                        codec.stop();
                        codec.release();
                        finished = true;
                    }
                    break;
                }
            }

            // Handles a stop seen by the loop condition rather than after an output buffer.
            if (stopped && !finished) {
                if (listener != null) {
                    listener.onFinish(cancelled);
                }
                codec.stop();
                codec.release();
                finished = true;
            }

            return finished;
        }
    }

    public interface VideoListener {
        void onBuffer(MediaCodec.BufferInfo bufferInfo);

        void onFinish(boolean cancelled);
    }
}

/*
 * Writes encoded video and audio into an MP4 MediaMuxer. Samples that arrive before every enabled
 * track has a format are buffered per track. The last needed format call creates the muxer, adds
 * the tracks, starts it and flushes the buffers. With both tracks, writeVideo releases queued
 * audio only up to each video timestamp, so the output is interleaved by time. Each written
 * timestamp passes through a MonotonicTimestamp, and a gap over two seconds halts all writing
 * until reset.
 */
package com.garbeto.media.nier.record;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.record.timestamp.MonotonicTimestamp;
import com.garbeto.media.shortvideo.sample.EncodedSample;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MuxerController {
    private MediaMuxer muxer;

    private String outputPath;

    private MuxTrack videoTrack;
    private MediaFormat videoFormat;
    private MuxTrack audioTrack;
    private MediaFormat audioFormat;

    private MuxCallback callback;

    private boolean hasVideo;
    private boolean hasAudio;

    private boolean intervalExceeded;

    /**
     * Stays INITIAL until all needed formats are known and returns to INITIAL after stopMuxing.
     * CONFIGURED lasts only while the muxer is being created.
     */
    private volatile int state = STATE_INITIAL;
    private static final int STATE_INITIAL = 1;
    private static final int STATE_CONFIGURED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_ERROR = 4;

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    /**
     * Each enabled track gets a new MuxTrack, so every recording starts with an empty queue and a
     * new timestamp counter.
     */
    public void configureTracks(boolean hasVideo, boolean hasAudio) {
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;

        if (hasVideo) {
            videoTrack = new MuxTrack("VIDEO", false);
        }
        if (hasAudio) {
            audioTrack = new MuxTrack("AUDIO", false);
        }
    }

    private void resetTracks() {
        if (videoTrack != null) {
            videoTrack.reset();
        }
        if (audioTrack != null) {
            audioTrack.reset();
        }
        intervalExceeded = false;
    }

    public void setCallback(MuxCallback callback) {
        this.callback = callback;
    }

    public void setVideoFormat(MediaFormat format) {
        Logger.debug("MediaMuxer: set video format to %s", format);
        this.videoFormat = format;
        startMuxerIfReady();
    }

    public void setAudioFormat(MediaFormat format) {
        Logger.debug("MediaMuxer: set audio format to %s", format);
        this.audioFormat = format;
        startMuxerIfReady();
    }

    /**
     * Example: with video only, the first setVideoFormat call starts the muxer without any audio
     * format. Tracks are added before start, and the flushes then write the samples buffered while
     * waiting.
     */
    private synchronized void startMuxerIfReady() {
        if (state == STATE_INITIAL &&
                (!hasVideo || videoFormat != null) &&
                (!hasAudio || audioFormat != null)) {
            Logger.trace();

            try {
                state = STATE_CONFIGURED;
                muxer = new MediaMuxer(outputPath,
                        MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                e.printStackTrace();
                // ERROR makes later format calls skip creation until reset sets INITIAL again.
                state = STATE_ERROR;
                if (callback != null) {
                    callback.onMuxerFailed();
                }
                return;
            }

            Logger.info("Create MediaMuxer success");

            state = STATE_STARTED;

            if (hasVideo) {
                videoTrack.attach(muxer, videoFormat);
            }
            if (hasAudio) {
                audioTrack.attach(muxer, audioFormat);
            }

            muxer.start();

            if (hasVideo) {
                videoTrack.flush();
            }
            if (hasAudio) {
                audioTrack.flush();
            }
        }
    }

    /**
     * Clears the queues, base times and the interval flag, so the next complete set of formats
     * starts a new muxer.
     */
    public void reset() {
        resetTracks();

        state = STATE_INITIAL;
    }

    /**
     * Does nothing unless the muxer has started. The formats are cleared so the next recording
     * waits for fresh ones.
     */
    public synchronized void stopMuxing() {
        Logger.debug("MediaMuxer stop muxing");
        if (state != STATE_STARTED) {
            return;
        }

        if (hasVideo) {
            videoTrack.flush();
            videoFormat = null;
        }

        if (hasAudio) {
            audioTrack.flush();
            audioFormat = null;
        }

        try {
            muxer.release();
            muxer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        state = STATE_INITIAL;
    }

    public synchronized void writeAudio(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Empty buffers and codec-config buffers are skipped; the config reaches the muxer through
        // the track format.
        if (!hasAudio || info.size == 0 || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }

        // With video present, audio is always queued and written later by flushAudioUntil or a
        // flush. Audio alone is written at once, and write ignores it while no muxer is attached.
        if (hasVideo) {
            audioTrack.enqueue(buffer, info);
        } else {
            audioTrack.write(buffer, info);
        }
    }

    public synchronized void writeVideo(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!hasVideo || info.size == 0 || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }

        if (videoTrack == null) {
            return;
        }

        // Video is buffered until the muxer starts. After that, every queued audio sample older
        // than this frame is written before the frame.
        if (state == STATE_INITIAL || state == STATE_CONFIGURED) {
            videoTrack.enqueue(buffer, info);
        } else {
            if (hasAudio) {
                flushAudioUntil(info.presentationTimeUs);
            }
            videoTrack.write(buffer, info);
        }

    }

    /**
     * Example: a time of 66000 with queued audio at 40000, 60000 and 70000 writes the first two
     * samples and leaves 70000. A sample exactly at time waits, because the test is strict.
     */
    private void flushAudioUntil(long time) {
        EncodedSample polled;
        while ((polled = audioTrack.pending.peek()) != null) {
            if (polled.info.presentationTimeUs < time) {
                polled = audioTrack.pending.poll();
                audioTrack.write(polled.buffer, polled.info);
            } else {
                break;
            }
        }
    }

    public boolean isIntervalExceeded() {
        return intervalExceeded;
    }

    /**
     * Returns 0 until each enabled track has written a sample, since baseTimeUs stays 0 until
     * then. Example: an audio base of 1,000,000 us, an audio counter of 3,500,000 and a video
     * counter of 3,480,000 give (3,500,000 - 1,000,000) / 1000 = 2500 ms. The audio base is used
     * whenever audio is enabled.
     */
    public synchronized long getDurationMs() {
        if (!hasAudio && !hasVideo) {
            return 0;
        }
        if (hasAudio && (audioTrack == null || audioTrack.getBaseTimeUs() == 0)) {
            return 0;
        }
        if (hasVideo && (videoTrack == null || videoTrack.getBaseTimeUs() == 0)) {
            return 0;
        }

        long audioElapsed = hasAudio ? audioTrack.getElapsedUs() : 0;
        long videoElapsed = hasVideo ? videoTrack.getElapsedUs() : 0;

        return (Math.max(audioElapsed, videoElapsed)
                - (hasAudio ? audioTrack.getBaseTimeUs() : videoTrack.getBaseTimeUs())) / 1000;
    }

    public interface MuxCallback {
        void onProgress(long timestamp);

        void onIntervalTooLarge();

        void onMuxerFailed();
    }

    /**
     * Holds one stream's pending queue, muxer track index, base time and last written offset,
     * which are needed to write samples and check gaps once attached.
     */
    private class MuxTrack {
        private final String name;
        private final boolean logEnabled;

        private long lastStepMs;
        private MonotonicTimestamp ptsCounter = new MonotonicTimestamp();
        private int writeCount = 0;
        private LinkedList<EncodedSample> pending = new LinkedList<>();
        private long baseTimeUs;
        private int trackIndex;
        private MediaMuxer muxer;

        MuxTrack(String name, boolean enableLog) {
            this.name = name;
            this.logEnabled = enableLog;
        }

        void attach(MediaMuxer muxer, MediaFormat format) {
            this.muxer = muxer;
            this.trackIndex = muxer.addTrack(format);
        }

        private void write(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            if (muxer == null || intervalExceeded) {
                return;
            }

            // The counter's timestamp replaces the encoder's, and the base time and gap check use
            // the replaced value.
            info.presentationTimeUs = ptsCounter.nextTimestamp(buffer, info);
            if (baseTimeUs == 0) {
                baseTimeUs = info.presentationTimeUs;
            }

            long ptsMs = info.presentationTimeUs / 1000;
            long elapsed = (info.presentationTimeUs - baseTimeUs) / 1000;
            if (logEnabled) {
                Logger.info("%s write pts(%d) at %dms, step is %dms, write times is %d", name, ptsMs, elapsed, elapsed - lastStepMs, ++writeCount);
            }

            // A gap of more than 2 seconds between samples stops the muxing.
            if (elapsed - lastStepMs > 2000L) {
                // Example: lastStepMs of 1000 and a new elapsed of 3500 give a 2500 ms step. That
                // sample is not written, and the shared intervalExceeded flag makes every later
                // write on both tracks return early.
                if (callback != null) {
                    callback.onIntervalTooLarge();
                }
                Logger.warn("write data to muxer with ex_large interval");
                intervalExceeded = true;
            } else {
                lastStepMs = elapsed;
                muxer.writeSampleData(trackIndex, buffer, info);

                if (callback != null) {
                    // Progress is the total duration in ms, reported after each written sample.
                    callback.onProgress(getDurationMs());
                }
            }
        }

        private void enqueue(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            EncodedSample sample = EncodedSample.fromBuffer(buffer, info);
            pending.add(sample);
        }

        private void flush() {
            Logger.debug("%s flush data %b", name, pending.size() != 0);
            EncodedSample polled;
            while ((polled = pending.poll()) != null) {
                write(polled.buffer, polled.info);
            }
        }

        /**
         * Dropping the muxer makes write ignore samples until attach runs again. The timestamp
         * counter is not reset here.
         */
        private void reset() {
            pending.clear();
            lastStepMs = 0;
            baseTimeUs = 0;
            muxer = null;
        }

        private long getBaseTimeUs() {
            return baseTimeUs;
        }

        private long getElapsedUs() {
            return ptsCounter.getTimestampUs();
        }
    }
}

/*
 * Builds an MP4 at outputPath from two inputs: audio read from sourcePath and passed through an
 * AudioTransformer with an optional range and speed, and video samples read from tempPath by a
 * SampleExtractThread and written as read. Each producer reports its format first, and startMuxer
 * creates the MediaMuxer only after every expected format has arrived; until then the producers
 * block in waitForMuxer. Samples are written from both threads, progress is the lower of the two
 * tracks, and onTrackDone releases everything and reports success or failure once both tracks have
 * ended.
 */
package com.garbeto.media.shortvideo.transcode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.device.DeviceCapability;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.garbeto.media.shortvideo.transcode.audio.AudioTransformer;
import com.garbeto.media.util.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MediaTranscoder {
    private static final String TAG = MediaTranscoder.class.getName();

    /**
     * Reads the video track of tempPath, while sourceExtractor reads the audio track of
     * sourcePath.
     */
    private MediaExtractor tempExtractor;
    private MediaExtractor sourceExtractor;
    private SampleExtractThread extractThread;
    private MediaMuxer muxer;

    private String sourcePath;
    private String tempPath;
    private String outputPath;

    /**
     * Duration of the tempPath file, read in start() only when that file has a video track; it is
     * the divisor for progress.
     */
    private long durationMs;
    private MediaFormat audioFormat = null;
    private MediaFormat videoFormat = null;
    private int audioProgress = 0;
    private int videoProgress = 0;
    /**
     * Hold extractor track indexes after start(), and startMuxer then replaces them with the
     * muxer's own track indexes.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;

    private boolean audioDone = false;
    private boolean videoDone = false;

    private TranscodeListener listener;

    private AudioTransformer videoDecoder = null;

    /**
     * Also the lock and wait/notify monitor that blocks both producers until startMuxer finishes,
     * whether or not the muxer could be created.
     */
    private final AtomicBoolean muxerReady = new AtomicBoolean(false);

    private boolean hasAudio = false;
    private boolean hasVideo = false;
    /**
     * Passed to AudioTransformer.setForceReencode; set by the device check in the constructor, or
     * in start() for ADTS streams and tracks without csd-0.
     */
    private boolean isAdts = false;
    /**
     * When true, audio buffers are discarded: there is no audio track, the muxer could not be
     * created, or the audio MIME type is audio/ffmpeg.
     */
    private boolean skipAudio = false;
    private float speed = 1f;
    private long startUs = 0;
    private long endUs = -1;
    private boolean rangeSet = false;

    public MediaTranscoder(String sourcePath, String tempPath, String outputPath) {
        this.sourcePath = sourcePath;
        this.tempPath = tempPath;
        this.outputPath = outputPath;
        if (DeviceCapability.forceAudioReencode()) {
            isAdts = true;
        }
    }

    /**
     * Receives audio buffers and the audio format from the AudioTransformer; each buffer waits for
     * the muxer and is then written to the audio track.
     */
    private AudioTransformer.AudioListener audioListener = new AudioTransformer.AudioListener() {
        private long firstTimeUs = -1;

        @Override
        public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {

            // wait for muxer start
            waitForMuxer();

            // Checked after the wait, because a failed muxer start sets skipAudio before it
            // releases the waiters.
            if (skipAudio) {
                return;
            }

            long presentationTimeUs = bufferInfo.presentationTimeUs;

            if (firstTimeUs == -1) {
                firstTimeUs = presentationTimeUs;
            }

            // Progress is measured from the first audio timestamp, not from zero, so a range that
            // starts mid-file still starts near 0.
            if (durationMs > 0) {
                audioProgress = (int) ((presentationTimeUs - firstTimeUs) * 100 / durationMs);
            }

            muxer.writeSampleData(audioTrackIndex, buffer, bufferInfo);

            if (listener != null) {
                // Overall progress follows the slower of the two tracks.
                listener.onProgress(Math.min(audioProgress, videoProgress));
            }
        }

        @Override
        public void onFormat(MediaFormat format) {
            audioFormat = format;
            startMuxer();
        }

        @Override
        public void onFinish(boolean success) {
            audioDone = true;
            onTrackDone(success);
        }
    };

    private TrackDataListener videoListener = new TrackDataListener() {
        private long firstTimeUs = -1;

        @Override
        public void onSampleData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {

            // wait for muxer start
            waitForMuxer();

            // The muxer stays null when it could not be created; samples are then dropped.
            if (muxer == null) {
                return;
            }

            long presentationTimeUs = bufferInfo.presentationTimeUs;
            if (firstTimeUs == -1) {
                firstTimeUs = presentationTimeUs;
            }

            // durationMs cannot be zero here, because start() returns before the extract thread is
            // created when a video track has zero duration.
            videoProgress = (int) ((presentationTimeUs - firstTimeUs) * 100 / durationMs);
            muxer.writeSampleData(videoTrackIndex, buffer, bufferInfo);

            if (listener != null) {
                int progress = videoProgress;
                // When the source has no audio track, audioTrackIndex stays -1 and video progress
                // alone is reported.
                if (audioTrackIndex != -1) {
                    progress = Math.min(audioProgress, videoProgress);
                }

                listener.onProgress(progress);
            }
        }

        @Override
        public void onEnd(boolean success) {
            videoDone = true;
            onTrackDone(success);
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
            videoFormat = format;
            startMuxer();
        }
    };


    public void setRange(long startUs, long endUs) {
        rangeSet = true;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void start() {
        // Each early failure reports a code through onError: 40004 for a missing path, 40001 when
        // no track could be opened, and later 40009 from startMuxer when the muxer cannot be
        // created.
        if (sourcePath == null || outputPath == null || tempPath == null) {
            Logger.error(TAG, "start fail, path is null");
            if (listener != null) {
                listener.onError(40004);
            }
            return;
        }

        // Extractor failures are only logged here; the null and -1 checks below decide whether to
        // go on.
        try {
            sourceExtractor = MediaUtils.createExtractor(sourcePath);
            audioTrackIndex = MediaUtils.selectAudioTrack(sourceExtractor);
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }

        try {
            tempExtractor = MediaUtils.createExtractor(tempPath);
            videoTrackIndex = MediaUtils.selectVideoTrack(tempExtractor);
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }

        // Both extractors must open even when only one of them supplies a track.
        if (sourceExtractor == null || tempExtractor == null || (audioTrackIndex == -1 &&
                videoTrackIndex == -1)) {
            Logger.error(TAG, "transform video fail, no track");
            if (listener != null) {
                listener.onError(40001);
            }
            return;
        }

        /**
         * has audio track
         */
        if (audioTrackIndex != -1) {
            hasAudio = true;
        }

        if (videoTrackIndex != -1) {
            hasVideo = true;

            MediaInfo mediaInfo = new MediaInfo(tempPath, false);
            durationMs = mediaInfo.getDurationMs();

            // A zero duration stops start() with no listener callback, before any producer thread
            // starts.
            if (durationMs == 0L) {
                return;
            }
        }

        // audio
        if (audioTrackIndex != -1) {
            MediaFormat audioFormat = sourceExtractor.getTrackFormat(audioTrackIndex);
            ByteBuffer csd0 = audioFormat.getByteBuffer("csd-0");

            // An ADTS stream, or a track with no csd-0 codec-specific data, turns on
            // setForceReencode below.
            if (audioFormat.containsKey("is-adts") || csd0 == null) {
                isAdts = true;
            }

            // Without setRange, a negative or too-large startUs falls back to 0 and a non-positive
            // or too-large endUs falls back to durationMs; values from setRange are used as given.
            if (!rangeSet) {
                if (startUs < 0 || startUs > durationMs) {
                    startUs = 0;
                }

                if (endUs <= 0 || endUs > durationMs) {
                    endUs = durationMs;
                }
            }

            // The range, speed, listener and re-encode flag are all set before start().
            videoDecoder = new AudioTransformer(sourceExtractor, audioFormat);
            videoDecoder.addTimeRange(startUs * 1000, endUs * 1000);
            videoDecoder.setSpeed(speed);
            videoDecoder.setListener(audioListener);
            videoDecoder.setForceReencode(isAdts);
            videoDecoder.start();
        } else {
            // Without audio, that track counts as done from the outset, so onTrackDone only waits
            // for video.
            hasAudio = false;
            audioDone = true;
            skipAudio = true;
        }

        // video
        extractThread = new SampleExtractThread(tempExtractor);
        extractThread.setListener(videoListener);
        extractThread.start();

    }

    private void release() {
        // Fields are nulled after release, so a repeated call does nothing.
        if (sourceExtractor != null) {
            sourceExtractor.release();
            sourceExtractor = null;
        }
        if (tempExtractor != null) {
            tempExtractor.release();
            tempExtractor = null;
        }
        // muxer.release() can throw IllegalStateException; the field is cleared in finally either
        // way.
        if (muxer != null) {
            try {
                muxer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                muxer = null;
            }
        }
    }

    /**
     * Both track threads call this, possibly at the same time. The listener is notified once both
     * are done, with the success flag of whichever track finished last, or as failed when the
     * muxer was never created.
     */
    private synchronized void onTrackDone(boolean success) {
        if (audioDone && videoDone) {
            success = success && muxer != null;
            release();

            if (success) {
                if (listener != null) {
                    listener.onSucceeded();
                }
            } else {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        }
    }

    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns at once after notifyMuxerReady has run, otherwise blocks until it is called; an
     * interrupt ends the wait early and the caller goes on.
     */
    private void waitForMuxer() {
        synchronized (muxerReady) {
            if (!muxerReady.get()) {
                try {
                    muxerReady.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    private void notifyMuxerReady() {
        synchronized (muxerReady) {
            // Checking the flag under the lock makes the flip and notifyAll happen only once,
            // however many times this is called.
            if (!muxerReady.get()) {
                muxerReady.set(true);
                muxerReady.notifyAll();
            }
        }
    }

    /**
     * Called from the audio and video threads as each format arrives. The first caller returns
     * early until video when hasVideo, and audio when hasAudio, are both known. The muxer is created
     * only once.
     */
    private synchronized void startMuxer() {
        if (muxer == null) {
            // Whichever format arrives first returns here while the other expected format is still
            // missing, and the later call creates the muxer; for a file with both tracks, a video
            // format that arrives first returns at this audio check.
            if (hasAudio && audioFormat == null) {
                return;
            }

            if (hasVideo && videoFormat == null) {
                return;
            }

            try {
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (Exception e) {
                Logger.error(TAG, Log.getStackTraceString(e));
                if (listener != null) {
                    listener.onError(40009);
                }
                // On failure the waiters are still released, with muxer null and skipAudio set, so
                // video samples are dropped by the null check in onSampleData and audio buffers by
                // skipAudio; both tracks then end and onTrackDone reports failure.
                try {
                    if (muxer != null) {
                        muxer.release();
                    }
                } catch (Exception e1) {
                    //do nothing
                }
                muxer = null;
                skipAudio = true;
                notifyMuxerReady();
                return;
            }

            if (hasVideo) {
                videoTrackIndex = muxer.addTrack(videoFormat);
            }

            if (audioFormat != null) {
                // An audio/ffmpeg format is not added to the muxer; audio is marked done and
                // skipped, so only video is written.
                if (audioFormat.getString(MediaFormat.KEY_MIME).equals("audio/ffmpeg")) {
                    hasAudio = false;
                    audioDone = true;
                    skipAudio = true;
                }

                if (hasAudio) {
                    audioTrackIndex = muxer.addTrack(audioFormat);
                }
            }

            // MediaMuxer requires every track to be added before start(), which is why the muxer
            // waits for all expected formats.
            muxer.start();

            notifyMuxerReady();
        }
    }

    /**
     * onError carries the numeric codes raised in start() and startMuxer; onFailed or onSucceeded
     * is called once both tracks have ended.
     */
    public interface TranscodeListener {
        void onFailed();

        void onError(int errCode);

        void onSucceeded();

        void onProgress(int progress);
    }


    private interface TrackDataListener {

        void onFormatChanged(MediaFormat format);

        void onSampleData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

        void onEnd(boolean success);
    }

    /**
     * Reads every sample of tempExtractor in order and passes each to the listener, reporting the
     * track format first so the muxer can be set up.
     */
    private class SampleExtractThread extends Thread {
        private TrackDataListener listener;
        private boolean reachedEnd;
        private boolean endOfStream = false;
        private MediaExtractor extractor;
        private MediaCodec.BufferInfo bufferInfo;

        public SampleExtractThread(MediaExtractor extractor) {
            this.extractor = extractor;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        public void setListener(TrackDataListener listener) {
            this.listener = listener;
        }

        /**
         * Fills buffer from offset 0 and copies size, time and flags into the shared bufferInfo;
         * at end of stream readSampleData returns -1, which the caller treats as no sample.
         */
        private int readSample(MediaExtractor extractor, ByteBuffer buffer) {
            int size = extractor.readSampleData(buffer, 0);
            long presentationTimeUs = extractor.getSampleTime();
            int trackIndex = extractor.getSampleTrackIndex();

            bufferInfo.size = size;
            bufferInfo.offset = 0;
            bufferInfo.flags = extractor.getSampleFlags();
            bufferInfo.presentationTimeUs = presentationTimeUs;

            return trackIndex;
        }


        @Override
        public void run() {
            // Every sample is read into this one 1 MiB buffer, which is reused, as is bufferInfo,
            // so onSampleData must be done with both before it returns.
            int bufferSize = 1024 * 1024;

            ByteBuffer buf = ByteBuffer.allocate(bufferSize);

            if (listener != null) {
                try {
                    MediaFormat format = tempExtractor.getTrackFormat(videoTrackIndex);
                    listener.onFormatChanged(format);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            do {
                if (!endOfStream) {
                    readSample(extractor, buf);

                    // advance() is called after the current sample is read, so the last sample is
                    // still delivered before the loop ends.
                    endOfStream = !extractor.advance();

                    if (bufferInfo.size > 0) {
                        if (listener != null) {
                            listener.onSampleData(buf, bufferInfo);
                        }
                    }
                }
            } while (!endOfStream && !reachedEnd);

            // onEnd receives endOfStream, which is true when the loop ended by running out of
            // samples.
            if (listener != null) {
                listener.onEnd(endOfStream);
            }

        }
    }

}

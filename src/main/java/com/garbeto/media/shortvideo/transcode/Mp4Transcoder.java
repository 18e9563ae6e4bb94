/*
 * Copies the audio and video tracks of an MP4 file into a new MP4 through MediaMuxer. It can
 * rewrite video timestamps along the way, and it can replace the audio with a processed clip.
 * start opens one extractor per track, adds the tracks to the muxer, starts the muxer and launches
 * FeedThread. Each pass of FeedThread handles at most one audio sample and one video sample and
 * hands them to sampleWriter, which maps timestamps, skips samples past the duration limit and
 * reports progress. With a clip set, audio comes from AudioProcessor through a bounded queue
 * instead: type 0 items carry encoded samples and a type 1 item ends the audio. If the file has no
 * audio track but a clip is set, the whole job goes to MediaTranscoder instead.
 */
package com.garbeto.media.shortvideo.transcode;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.garbeto.media.facade.timeline.SpeedCurve;
import com.garbeto.media.facade.timeline.TransitionCurve;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.garbeto.media.shortvideo.pipeline.AudioFrameInfo;
import com.garbeto.media.util.Logger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(18)
public class Mp4Transcoder {
    private static final String TAG = Mp4Transcoder.class.getName();

    private String inputPath;
    private String outputPath;
    /**
     * Length in microseconds that progress is measured against. It is set only when a video track
     * exists and is capped at 15 s, and samples whose progress would exceed 100 are not written.
     */
    private long durationUs;

    /**
     * These fields hold extractor track indices while start inspects the file, then are
     * overwritten with the muxer's track indices, which writeSample passes to writeSampleData; -1
     * means the track is absent.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;

    private MediaMuxer muxer;
    private MediaExtractor audioExtractor;
    private MediaExtractor videoExtractor;
    /**
     * At most one of trimSource and timeRemapper is non-null, because each setter clears the other
     * one.
     */
    private SpeedCurve trimSource;
    private TransitionCurve timeRemapper;
    private FeedThread feedThread;
    private TranscodeListener listener;

    private Context context;
    private AudioFrameInfo clip;
    private float speed;
    private AudioProcessor audioComposer;
    /**
     * Carries audio from the AudioProcessor callback to FeedThread. start creates it with capacity
     * 5, so put blocks the producer while five items are waiting.
     */
    private LinkedBlockingQueue<QueueItem> queue;

    /**
     * Both methods run on FeedThread, which calls writeSample for every sample and onEnd once the
     * loop finishes.
     */
    private SampleWriter sampleWriter = new SampleWriter() {
        private int audioProgress = 0;
        private int videoProgress = 0;
        // First original pts seen for each kind of sample, -1 until that sample arrives; progress
        // is measured from these values.
        private long videoStartUs = -1, audioStartUs = -1;

        public void writeSample(ByteBuffer buf, BufferInfo bufferInfo, boolean isAudio) throws IllegalStateException {
            try {
                long pts = bufferInfo.presentationTimeUs;
                if (!isAudio) {
                    if (videoStartUs == -1) {
                        videoStartUs = pts;
                    }
                    // The mapped time is written back into bufferInfo, so the muxer receives the
                    // remapped pts.
                    if (timeRemapper != null) {
                        pts = timeRemapper.mapTime(bufferInfo.presentationTimeUs);
                        bufferInfo.presentationTimeUs = pts;
                    } else if (trimSource != null) {
                        long presentationTimeUs = bufferInfo.presentationTimeUs;
                        // Crossing the current stage's end drops this sample and seeks video to
                        // the next stage's start at the previous sync frame, so the following
                        // reads belong to that stage. Once the curve reports finished, no further
                        // stage switch happens.
                        if (presentationTimeUs > trimSource.getEndTime() && !trimSource.isFinished()) {
                            trimSource.advanceStage();
                            feedThread.seekVideo(trimSource.getStartTime());
                            return;
                        }
                        pts = trimSource.mapTime(presentationTimeUs);
                        bufferInfo.presentationTimeUs = pts;
                        // When the mapped time runs more than durationUs past the first video pts,
                        // video is marked ended and FeedThread stops reading it.
                        if (pts - videoStartUs > ((long)durationUs)) {
                            feedThread.setVideoEnded(true);
                        }
                    }
                    // Example: durationUs 15,000,000, videoStartUs 0 and mapped pts 7,500,000 give
                    // 50. A value above 100 means the sample lies beyond the limit, so it is
                    // skipped.
                    videoProgress = (int) ((pts - videoStartUs) * 100 / durationUs);
                    if (videoProgress <= 100) {
                        muxer.writeSampleData(videoTrack, buf, bufferInfo);
                    }
                } else {
                    if (audioStartUs == -1) {
                        audioStartUs = pts;
                    }
                    // The guard covers files without video, where durationUs stays 0; audio
                    // progress then stays 0 and every audio sample is written.
                    audioProgress = durationUs > 0 ? (int) ((pts - audioStartUs) * 100 / durationUs) : 0;
                    if (audioProgress <= 100) {
                        muxer.writeSampleData(audioTrack, buf, bufferInfo);
                    }
                }
                if (listener != null) {
                    // With no audio track, audio counts as complete, so the reported minimum
                    // follows video alone.
                    if (audioTrack < 0) {
                        audioProgress = 100;
                    }
                    listener.onProgress(Math.min(audioProgress, videoProgress));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure is rethrown as IllegalStateException, which FeedThread.run turns
                // into release and error 40009.
                throw new IllegalStateException("Mp4Muxer write sample data error, because of pts issue(almost)");
            }
        }

        @Override
        public void onEnd(boolean stop) {
            // Releases the composer, queue, extractors and muxer before the listener is notified;
            // the stop flag selects which callback follows.
            release();
            if (!stop) {
                if (listener != null) {
                    listener.onStart();
                }
            } else {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }
    };

    public Mp4Transcoder(Context context, String inputPath, String outputPath) {
        this.context = context;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public void start() {
        // Errors are reported through listener.onError: 40004 for a null path, 40001 when neither
        // track is found, and 40009 when the muxer cannot be created. clip is read here to choose
        // the path, so setClip belongs before start.
        if (inputPath == null || outputPath == null) {
            Logger.e(TAG, "start fail, path is null");
            if (listener != null) {
                listener.onError(40004);
            }
            return;
        }
        // Created before the track checks because signalEndOfStream may put an item into it below.
        queue = new LinkedBlockingQueue<>(5);
        try {
            // Separate extractors let audio and video be read and seeked independently. A failure
            // only leaves that track index at -1, and start fails only if both tracks are missing.
            audioExtractor = MediaUtils.createExtractor(inputPath);
            audioTrack = MediaUtils.selectAudioTrack(audioExtractor);
        } catch (Exception e) {
            Logger.e(TAG, Log.getStackTraceString(e));
        }
        try {
            videoExtractor = MediaUtils.createExtractor(inputPath);
            videoTrack = MediaUtils.selectVideoTrack(videoExtractor);
        } catch (Exception e) {
            Logger.e(TAG, Log.getStackTraceString(e));
        }
        if (audioTrack == -1 && videoTrack == -1) {
            Logger.e(TAG, "transform video fail, no track");
            if (listener != null) {
                listener.onError(40001);
            }
            return;
        }
        boolean hasAudio = false, hasVideo = false;
        MediaFormat audioFormat = null, videoFormat = null;
        if (audioTrack != -1) {
            hasAudio = true;
            audioFormat = audioExtractor.getTrackFormat(audioTrack);
        } else {
            // No audio track: with a clip, the job goes to MediaTranscoder; without one, a type 1
            // item is queued so FeedThread treats audio as ended on its first pass.
            if (clip != null) {
                transcodeClip();
                return;
            } else {
                signalEndOfStream();
            }
        }
        if (videoTrack != -1) {
            hasVideo = true;
            videoFormat = videoExtractor.getTrackFormat(videoTrack);
            MediaInfo mediaInfo = new MediaInfo(inputPath, false);
            // MediaInfo gives milliseconds; for example, 20,000 ms becomes 20,000,000 µs and is
            // then capped at 15,000,000.
            durationUs = mediaInfo.getDurationMs() * 1000L;
            if (durationUs > 15000000) {
                durationUs = 15000000;
            }
        }
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            Logger.e(TAG, Log.getStackTraceString(e));
            if (listener != null) {
                listener.onError(40009);
            }
            return;
        }
        if (hasVideo) {
            // Tracks are added before muxer.start, which runs just before the feed thread begins
            // writing.
            videoTrack = muxer.addTrack(videoFormat);
        }
        if (hasAudio) {
            audioTrack = muxer.addTrack(audioFormat);
        }
        if (clip != null) {
            MediaInfo mediaInfo = new MediaInfo(inputPath, false);
            // The processor is given audioExtractor, and in clip mode FeedThread never reads that
            // extractor itself; it takes audio only from the queue.
            audioComposer = new AudioProcessor(context, audioExtractor, clip, mediaInfo.getDurationMs());
            audioComposer.setListener(new AudioComposer.ComposeListener() {
                @Override
                public void onFormatChanged(MediaFormat outputFormat) {

                }

                @Override
                public void onDataEncoded(ByteBuffer buffer, BufferInfo bufferInfo) {
                    QueueItem queueItem = new QueueItem();
                    queueItem.type = 0;
                    // The buffer is duplicated and the BufferInfo copied so the queued item keeps
                    // its own position and values after this callback returns. The map keys must
                    // match those FeedThread reads.
                    queueItem.data.put("ByteBuffer", buffer.duplicate());
                    BufferInfo bufferInfo1 = new BufferInfo();
                    bufferInfo1.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
                    queueItem.data.put("BufferInfo", bufferInfo1);

                    try {
                        // put waits while five items are pending, which paces the processor to
                        // FeedThread, which takes at most one item per pass.
                        queue.put(queueItem);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished(boolean stop) {
                    // The processor's completion becomes a type 1 item, which is how FeedThread
                    // learns that clip audio has ended.
                    signalEndOfStream();
                }

                @Override
                public void onProgress(float progress) {

                }
            });
            audioComposer.setVolume(speed, clip.speed);
            audioComposer.prepare();
            audioComposer.start();
        }
        // FeedThread receives the writer and queue before it starts. muxer.start comes first so
        // the first writeSampleData finds a started muxer.
        feedThread = new FeedThread(audioExtractor, videoExtractor);
        feedThread.setSampleWriter(sampleWriter);
        feedThread.setQueue(queue);
        muxer.start();
        feedThread.start();
    }

    /**
     * Queues a type 1 item, blocking if five items are already pending.
     */
    private void signalEndOfStream() {
        QueueItem queueItem = new QueueItem();
        queueItem.type = 1;
        try {
            queue.put(queueItem);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The null checks and nulled fields make repeated calls harmless, and clearing the queue frees
     * room for a producer blocked in put. It is called from onEnd and from the FeedThread error
     * path.
     */
    private void release() {
        if (audioComposer != null) {
            audioComposer.stop();
        }
        if (queue != null) {
            queue.clear();
        }
        if (audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }
        if (videoExtractor != null) {
            videoExtractor.release();
            videoExtractor = null;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }

    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    public void setTimeRemapper(TransitionCurve timeRemapper) {
        // A null argument is ignored; otherwise the trim curve is dropped, since writeSample
        // applies only one of the two.
        if (timeRemapper != null) {
            this.timeRemapper = timeRemapper;
            this.trimSource = null;
        }
    }

    public void setTrimSource(SpeedCurve trimSource) {
        if (trimSource != null) {
            // Keeps the result of copy() with its stage reset to the first stage; writeSample
            // advances stages on this stored instance.
            this.trimSource = trimSource.copy();
            this.trimSource.resetStage();
            this.timeRemapper = null;
        }
    }

    public void setClip(AudioFrameInfo clip, float speed) {
        this.clip = clip;
        this.speed = speed;
    }

    private void transcodeClip() {
        // Hands clip.path, inputPath and outputPath to MediaTranscoder along with the clip's range
        // and speed, and forwards its callbacks to listener.
        MediaTranscoder mediaTranscoder = new MediaTranscoder(clip.path, inputPath, outputPath);
        mediaTranscoder.setRange(clip.startTimeUs, clip.durationUs);
        mediaTranscoder.setSpeed(clip.speed);
        mediaTranscoder.setListener(new MediaTranscoder.TranscodeListener() {
            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onSucceeded() {
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    // Progress is divided by 1000 before forwarding; for example, 50,000 becomes
                    // 50.
                    listener.onProgress(progress / 1000);
                }
            }
        });
        mediaTranscoder.start();
    }

    public interface TranscodeListener {
        void onStart();
        void onError(int errorCode);
        void onFinish();
        void onProgress(int progress);
    }

    private interface SampleWriter {
        void writeSample(ByteBuffer byteBuf, BufferInfo bufferInfo, boolean isAudio) throws IllegalStateException;
        void onEnd(boolean stop);
    }

    // type 0: encoded audio sample, type 1: end of audio
    private static class QueueItem {
        public int type = -1;
        /**
         * Type 0 items store the keys "ByteBuffer" and "BufferInfo", while type 1 items leave the
         * map empty.
         */
        public HashMap<String, Object> data = new HashMap<>();
    }

    /**
     * Each pass polls at most one queue item, handles one audio sample, then reads and writes one
     * video sample, until both sides have ended.
     */
    private class FeedThread extends Thread {
        private MediaExtractor audioExtractor, videoExtractor;
        /**
         * videoEnded is also set from writeSample on this same thread when the trim limit is
         * passed.
         */
        private boolean audioEnded = false, videoEnded = false, stopped;
        private MediaCodec.BufferInfo bufferInfo;
        private SampleWriter sampleWriter;
        private LinkedBlockingQueue<QueueItem> queue;

        public FeedThread(MediaExtractor audioExtractor, MediaExtractor videoExtractor) {
            this.audioExtractor = audioExtractor;
            this.videoExtractor = videoExtractor;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        public void setQueue(LinkedBlockingQueue<QueueItem> queue) {
            this.queue = queue;
        }

        public void setSampleWriter(SampleWriter sampleWriter) {
            this.sampleWriter = sampleWriter;
        }

        public void setVideoEnded(boolean videoEnded) {
            this.videoEnded = videoEnded;
        }

        /**
         * Called from writeSample during a stage change; because that runs inside this thread's
         * loop, the next video read comes from the new position.
         */
        public void seekVideo(long timeUs) {
            videoExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        /**
         * Fills the shared bufferInfo with the current sample's size, flags and time. At the end
         * of a track readSampleData returns -1, so the size > 0 checks in run skip writing. The
         * returned track index is not used by run.
         */
        private int readSample(MediaExtractor extractor, ByteBuffer buffer) {
            int eventTrackIndex = -1;
            int bufSize = extractor.readSampleData(buffer, 0);
            long sampleTime = extractor.getSampleTime();
            eventTrackIndex = extractor.getSampleTrackIndex();
            bufferInfo.size = bufSize;
            bufferInfo.offset = 0;
            bufferInfo.flags = extractor.getSampleFlags();
            bufferInfo.presentationTimeUs = sampleTime;
            return eventTrackIndex;
        }

        @Override
        public void run() {
            // A single 1 MB buffer serves both tracks; each sample is written before the next read
            // overwrites it.
            ByteBuffer audioBuffer = ByteBuffer.allocate(1024*1024);
            try {
                do {
                    QueueItem queueItem = null;
                    // poll does not block, so video keeps flowing while no audio item is ready.
                    if (queue != null && !queue.isEmpty()) {
                        queueItem = queue.poll();
                    }
                    if (queueItem != null && queueItem.type == 1) {
                        audioEnded = true;
                    }
                    if (!audioEnded) {
                        if (clip == null) {
                            readSample(audioExtractor, audioBuffer);
                            // A false result from advance means no audio sample follows, so audio
                            // ends after this one is written.
                            audioEnded = !audioExtractor.advance();
                            if (bufferInfo.size > 0 && sampleWriter != null) {
                                sampleWriter.writeSample(audioBuffer, bufferInfo, true);
                            }
                        } else {
                            if (queueItem != null && queueItem.type == 0) {
                                ByteBuffer encodedBuffer = (ByteBuffer) queueItem.data.get("ByteBuffer");
                                BufferInfo encodedInfo = (BufferInfo) queueItem.data.get("BufferInfo");
                                if (encodedInfo.size > 0 && sampleWriter != null) {
                                    sampleWriter.writeSample(encodedBuffer, encodedInfo, true);
                                }
                            }
                        }
                    }
                    if (!videoEnded) {
                        readSample(videoExtractor, audioBuffer);
                        videoEnded = !videoExtractor.advance();
                        if (bufferInfo.size > 0 && sampleWriter != null) {
                            sampleWriter.writeSample(audioBuffer, bufferInfo, false);
                        }
                    }
                } while ((!audioEnded || !videoEnded) && !stopped);
                if (sampleWriter != null) {
                    sampleWriter.onEnd(stopped);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including the one rethrown by writeSample, releases resources and
                // reports 40009; onEnd is not called on this path.
                release();
                if (listener != null) {
                    listener.onError(40009);
                }
            }
        }
    }
}

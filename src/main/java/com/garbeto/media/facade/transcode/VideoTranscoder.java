/*
 * The setters only store values. start() turns them into MuxArgs, runs them through MuxExecutor,
 * and adapts the pipeline's callbacks to the TranscodeListener. cancel() only sets a flag that
 * decides how the finish is reported.
 */
package com.garbeto.media.facade.transcode;

import com.garbeto.media.nier.mux.MuxExecutor;
import com.garbeto.media.nier.mux.MuxPipeline;

import java.util.Collections;
import java.util.List;

/**
 * Re-encodes a part of a video at a size, bitrate and rotation, through the mux pipeline.
 * Listener calls arrive on the main thread.
 */
public class VideoTranscoder {
    private String sourcePath;
    private String outputPath;
    private int width;
    private int height;
    private int bitRate;
    private int rotation;
    /**
     * Both stay -1 until setClipRange is called, and the values go into the period unchanged.
     */
    private long startUs = -1;
    private long endUs = -1;
    private boolean withAudio = true;
    private TranscodeListener listener;
    /**
     * Volatile because cancel() and the pipeline's finish callback may run on different threads.
     */
    private volatile boolean cancelled;

    VideoTranscoder() {
    }

    public void setPath(String sourcePath, String outputPath) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * @param withAudio whether the audio of the range is kept
     */
    public void setClipRange(long startUs, long endUs, boolean withAudio) {
        this.startUs = startUs;
        this.endUs = endUs;
        this.withAudio = withAudio;
    }

    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    MuxExecutor.MuxArgs buildArgs() {
        // One period covers the source range. It serves as the video list and, when audio is kept,
        // as the audio list too; without audio the audio list is null.
        List<MuxExecutor.PeriodArgs> periods = Collections.singletonList(MuxExecutor.PeriodArgs.builder()
                .filePath(sourcePath).startTime(startUs).endTime(endUs).build());
        return MuxExecutor.MuxArgs.builder()
                .videos(periods)
                .audios(withAudio ? periods : null)
                .outputPath(outputPath)
                .videoTranscodeArgs(MuxExecutor.VideoTranscodeArgs.builder()
                        .maxWidth(width).maxHeight(height).maxBitrate(bitRate).rotation(rotation).build())
                .build();
    }

    /**
     * Resets the flag, so a transcoder cancelled earlier can run again. listener is read at each
     * callback, so replacing it after start changes who is told.
     */
    public void start() {
        cancelled = false;
        MuxExecutor.execute(buildArgs(), new MuxPipeline.PipelineListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(boolean wasCancelled) {
                if (listener != null) {
                    // A cancel from either the pipeline or cancel() turns the finish into onFail
                    // instead of onComplete.
                    if (wasCancelled || cancelled) {
                        listener.onFail();
                    } else {
                        listener.onComplete();
                    }
                }
            }

            @Override
            public void onProgress(float progress) {
                if (listener != null) {
                    // Scales the pipeline's fraction to a percentage and truncates: 0.457 becomes
                    // 45.
                    listener.onProgress((int) (progress * 100));
                }
            }

            @Override
            public void onError(int code) {
                if (listener != null) {
                    // The pipeline's code is passed on unchanged.
                    listener.onError(code);
                }
            }
        });
    }

    /**
     * The result of a cancelled transcode is reported as a failure.
     */
    public void cancel() {
        cancelled = true;
    }
}

/*
 * Transcodes a chosen time range of a source video, either into one output or into several
 * consecutive clips. It then builds a Video record with probed metadata and a generated cover, and
 * hands the record to an optional ClipsVideoListener. start() chooses the path by clipsCount. The
 * single path runs one MuxExecutor job. The multi-clip path starts one VideoTranscoder per clip
 * and keeps each in transcoders so cancel() can stop them. Cover results are posted through
 * AppContext.postToMain before the listener is called, and each clip gets an extra MediaProcessor
 * pass before it is reported ready.
 */
package com.ali.android.record.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ali.android.R;
import com.ali.android.record.controller.capture.ui.helper.VideoProbe;
import com.ali.android.record.nier.model.BaseInfo;
import com.ali.android.record.nier.model.Cover;
import com.ali.android.record.nier.model.Video;
import com.garbeto.media.facade.timeline.MediaProcessor;
import com.garbeto.media.facade.transcode.TranscodeListener;
import com.garbeto.media.facade.transcode.VideoTranscoder;
import com.garbeto.media.facade.transcode.VideoTranscoderFactory;
import com.garbeto.media.nier.mux.MuxExecutor;
import com.garbeto.media.nier.mux.MuxPipeline;
import com.garbeto.media.nier.report.MediaTrackInfo;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;

public class VideoClipsUploadHelper {

    /**
     * onProgress is called only by the single path, as a percentage. onClipReady passes index 0
     * for the single output and a 1-based index for clips. onError gets the mux or processor error
     * code, or 0 for most clip failures.
     */
    public static interface ClipsVideoListener {
        void onProgress(int progress);

        void onClipReady(Video video, int currentIndex);

        void onError(int reason);
    }

    /**
     * Input for one run. startTime, endTime and clipTime share one unit and are multiplied by 1000
     * before reaching the media libraries.
     */
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    public static class ClipsVideoInfo {
        String videoPath;
        long startTime;
        long endTime;
        long clipTime;
        int videoDegree;
        int rotateDegree;
        int clipsCount;
        boolean hasAudio;
        String topicTitle;
        ClipsVideoListener clipsVideoListener;

        public String getVideoPath() {
            return videoPath;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getClipTime() {
            return clipTime;
        }

        public int getRotateDegree() {
            return rotateDegree;
        }

        public int getClipsCount() {
            return clipsCount;
        }

        public String getTopicTitle() {
            return topicTitle;
        }

        public ClipsVideoListener getClipsVideoListener() {
            return clipsVideoListener;
        }
    }

    private Context context;
    private ClipsVideoInfo clipsInfo;
    /**
     * Only transcodeClips fills this list; the single-output MuxExecutor run is not added to it.
     */
    private List<VideoTranscoder> transcoders = new ArrayList<>();

    public VideoClipsUploadHelper(Context context, ClipsVideoInfo info) {
        this.context = context;
        clipsInfo = info;
    }

    /**
     * A clipsCount of 1, 0 or a negative value all take the single-output path.
     */
    public void start() {
        if (clipsInfo.getClipsCount() <= 1) {
            transcodeSingle();
        } else {
            transcodeClips();
        }
    }

    public void cancel() {
        for (VideoTranscoder transcoder : transcoders) {
            transcoder.cancel();
        }
    }

    private void transcodeSingle() {
        String outputPath = StoragePaths.newVideoTempPath();
        VideoQualityPresets.EncodeParams params = VideoQualityPresets.selectPreset();
        // Rotation comes from the caller, while the size and bitrate limits come from the
        // screen-based preset.
        MuxExecutor.VideoTranscodeArgs videoArgs = MuxExecutor.VideoTranscodeArgs.builder()
                .rotation(clipsInfo.getRotateDegree())
                .maxWidth(params.getWidth())
                .maxHeight(params.getHeight())
                .maxBitrate(params.getBitRate())
                .build();

        // The same single period serves as both the video and the audio source.
        MuxExecutor.PeriodArgs period = MuxExecutor.PeriodArgs.builder()
                .filePath(clipsInfo.getVideoPath())
                .startTime(1000L * clipsInfo.getStartTime())
                .endTime(1000L * clipsInfo.getEndTime())
                .build();
        List<MuxExecutor.PeriodArgs> periods = Collections.singletonList(period);

        MuxExecutor.execute(
                MuxExecutor.MuxArgs.builder()
                        .videos(periods)
                        .audios(clipsInfo.hasAudio ? periods : null)
                        .outputPath(outputPath)
                        .videoTranscodeArgs(videoArgs)
                        .build(),
                new MuxPipeline.PipelineListener() {
                    @Override
                    public void onStart() {
                        RecordAnalytics.reportMuxBegin("transcode");
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (clipsInfo.getClipsVideoListener() != null) {
                            // The progress fraction is scaled and truncated, so 0.427 becomes 42.
                            clipsInfo.getClipsVideoListener().onProgress((int) (100 * progress));
                        }
                    }

                    @Override
                    public void onFinish(boolean isCanceled) {
                        // 转码成功后生成封面,再通知业务层处理
                        if (clipsInfo.getClipsVideoListener() != null) {
                            // Type 2 marks the single output; clips use 8.
                            Video video = createVideo(outputPath, 2);
                            // Metadata is probed from the transcoded output, so width and height
                            // reflect the preset scaling. The duration is taken from the requested
                            // range instead.
                            VideoProbe meta = new VideoProbe(outputPath)     ;
                            BaseInfo baseInfo = new BaseInfo();

                            baseInfo.setInitVideo(outputPath);
                            baseInfo.setDegree(meta.getRotation());
                            baseInfo.setInitCover(StoragePaths.newImagePath());
                            baseInfo.setWidth(meta.getWidth());
                            baseInfo.setHeight(meta.getHeight());
                            baseInfo.setDuartion(clipsInfo.getEndTime() - clipsInfo.getStartTime());
                            video.setBaseInfo(baseInfo);
                            // The clip is reported with index 0 whether or not the cover succeeds;
                            // a failed cover only adds a toast.
                            CoverUtil.generateCoverFromVideo(baseInfo.getInitVideo(), baseInfo.getInitCover(), new CoverUtil.CoverListener() {
                                @Override
                                public void onSuccess(String path,int width,int height) {
                                    AppContext.postToMain(() -> {
                                        clipsInfo.getClipsVideoListener().onClipReady(video, 0);
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    AppContext.postToMain(() -> {
                                        clipsInfo.getClipsVideoListener().onClipReady(video, 0);
                                        ToastUtils.showToastRes(R.string.record_cover_fail);
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        RecordAnalytics.reportMuxError("transcode", errorCode);
                        // The partial output is removed before the error is reported.
                        deleteFile(outputPath);
                        if (clipsInfo.getClipsVideoListener() != null) {
                            clipsInfo.getClipsVideoListener().onError(errorCode);
                        }
                    }
                });
    }

    // 按 clipTime 把视频切成多段,每段单独转码
    private void transcodeClips() {
        for (int i = 0; i < clipsInfo.getClipsCount(); i++) {
            final String outputPath = StoragePaths.newVideoTempPath();
            VideoTranscoder transcoder = VideoTranscoderFactory.create(context);
            VideoQualityPresets.EncodeParams params = VideoQualityPresets.selectPreset();
            transcoder.setOutputSize(params.getWidth(), params.getHeight());
            transcoder.setPath(clipsInfo.getVideoPath(), outputPath);
            // Clips are laid out back to back from startTime. For example, start 0, clipTime
            // 15000, end 40000 and count 3 give [0,15000], [15000,30000] and [30000,40000]. The
            // last clip always ends at endTime, so it takes any remainder or comes out shorter.
            long startMs = clipsInfo.getStartTime() + clipsInfo.getClipTime() * i;
            long endMs = i == clipsInfo.getClipsCount() - 1 ? clipsInfo.getEndTime() : startMs + clipsInfo.getClipTime();
            long duration = endMs - startMs;
            // Both ends are multiplied by 1000, as in the single path.
            transcoder.setClipRange(1000 * startMs, 1000 * endMs, true);
            transcoder.setBitRate(params.getBitRate());
            transcoder.setRotation(clipsInfo.getRotateDegree());
            // The index is 1-based and captured for the callbacks, so the listener can tell clips
            // apart.
            final int finalIndex = i + 1;
            transcoder.setListener(new TranscodeListener() {
                @Override
                public void onComplete() {
                    final Video video = createVideo(outputPath, 8);
                    // Video path is the target of the later MediaProcessor pass, so it gets a
                    // fresh output path when empty, while path holds this transcoded clip.
                    if (CollectionUtils.isEmpty(video.getVideoPath())) {
                        video.setVideoPath(StoragePaths.newVideoOutputPath());
                    }
                    // Unlike the single path, this probes the source video and records it as
                    // initVideo, while the duration is the clip's own.
                    VideoProbe meta = new VideoProbe(clipsInfo.getVideoPath());
                    final BaseInfo baseInfo = new BaseInfo();
                    baseInfo.setInitVideo(clipsInfo.getVideoPath());
                    baseInfo.setDegree(meta.getRotation());
                    baseInfo.setInitCover(StoragePaths.newImagePath());
                    baseInfo.setWidth(meta.getWidth());
                    baseInfo.setHeight(meta.getHeight());
                    baseInfo.setDuartion(duration);
                    video.setBaseInfo(baseInfo);
                    // The cover is taken from the transcoded clip, not from the source.
                    CoverUtil.generateCoverFromVideo(outputPath, baseInfo.getInitCover(), new CoverUtil.CoverListener() {
                        @Override
                        public void onSuccess(String path,int width,int height) {
                            AppContext.postToMain(() -> {
                                Cover cover = new Cover();
                                cover.setImagePath(baseInfo.getInitCover());
                                video.setCover(cover);
                                // A clip whose cover succeeded is not reported yet: generateCover
                                // runs the MediaProcessor pass, and its report triggers
                                // onClipReady.
                                generateCover(video, clipsInfo.getClipsVideoListener(), finalIndex);
                            });
                        }

                        @Override
                        public void onFailure() {
                            AppContext.postToMain(() -> {
                                // A clip without a cover cannot be uploaded, so the failure is
                                // reported to the listener as an error.
                                if (clipsInfo.getClipsVideoListener() != null) {
                                    clipsInfo.getClipsVideoListener().onError(0);
                                }
                                ToastUtils.showToastRes(R.string.record_cover_fail);
                            });
                        }
                    });
                }

                @Override
                public void onFail() {
                    // The partial clip file is removed, then reason 0 is reported.
                    deleteFile(outputPath);

                    if (clipsInfo.getClipsVideoListener() != null) {
                        clipsInfo.getClipsVideoListener().onError(0);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // The transcoder's error code is not forwarded; the listener gets reason 0,
                    // and the output file is left in place.
                    if (clipsInfo.getClipsVideoListener() != null) {
                        clipsInfo.getClipsVideoListener().onError(0);
                    }
                }

                @Override
                public void onProgress(int progress) {

                }
            });

            // Each transcoder is started inside the loop without waiting for the previous one, and
            // it is stored first so cancel() can reach it.
            transcoders.add(transcoder);
            transcoder.start();
        }
    }

    /**
     * Fills the fields both paths share; type is the resType code passed by the caller.
     */
    private Video createVideo(String videoPath, int type) {
        Video video = new Video();
        video.setWorkspace(StoragePaths.getWorkspace());
        video.setPath(videoPath);
        video.setTopic(clipsInfo.getTopicTitle());
        video.setResType(type);
        return video;
    }

    /**
     * Runs a MediaProcessor pass with direct mode disabled, from video.getPath() to
     * video.getVideoPath(). onSuccess does nothing, a cancel is reported as error 0, and an error
     * forwards its code.
     */
    private void generateCover(Video video, ClipsVideoListener videoListener, int currentIndex) {
        MediaProcessor mediaProcessor = new MediaProcessor(context);
        mediaProcessor.disableDirectMode();
        mediaProcessor.setSourcePath(video.getPath());
        mediaProcessor.setOutputPath(video.getVideoPath());
        mediaProcessor.setListener(new MediaProcessor.Listener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onReport(MediaTrackInfo report) {
                // The clip counts as ready only when the report names a non-empty destination
                // file.
                if (report != null && !TextUtils.isEmpty(report.getDestFilePath())) {
                    if (videoListener != null) {
                        videoListener.onClipReady(video, currentIndex);
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                if (videoListener != null) {
                    videoListener.onError(errorCode);
                }
            }

            @Override
            public void onCancel() {
                if (videoListener != null) {
                    videoListener.onError(0);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
        mediaProcessor.process();
    }

    // 裁剪中断时,需要删除本地的临时文件
    private void deleteFile(String path) {
        // A null or empty path is skipped, so a missing output path does not reach FileUtils.
        if (!TextUtils.isEmpty(path)) {
            FileUtils.deleteFile(path);
        }
    }
}

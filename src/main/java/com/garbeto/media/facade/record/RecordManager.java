/*
 * Manages a segmented recording as a list of clips. Each startRecord writes a new file through
 * RecordController, whose callback completes the clip in ClipManager and adds its duration to
 * clipsOffset, so progress carries on across clips. With useMusic, an AudioSpeedPlayer plays and
 * encodes the music at 1 / speed, acts as the timestamp source and tracks each clip's music span.
 * undoLastClip removes the last clip and seeks the music back, and startMux joins all completed
 * clips with either the music or the clips' own audio. Some results are posted to RecordCallback
 * on the main thread; others are called directly from the recorder callback.
 */
package com.garbeto.media.facade.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.NierConfig;
import com.garbeto.media.nier.camera.device.CameraDevice;
import com.garbeto.media.nier.mux.MuxExecutor;
import com.garbeto.media.nier.mux.MuxPipeline;
import com.garbeto.media.nier.record.ClipManager;
import com.garbeto.media.nier.record.RecorderCallback;
import com.garbeto.media.nier.report.Clips;
import com.garbeto.media.nier.report.ReportCollector;
import com.garbeto.media.nier.util.MainThreadPoster;
import com.garbeto.media.shortvideo.audio.AudioSpeedPlayer;
import com.garbeto.media.shortvideo.audio.EncoderListenerHolder;
import com.garbeto.media.util.FileUtils;
import com.garbeto.media.util.HandlerDispatcher;
import com.garbeto.media.util.MediaStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordManager {
    /**
     * This default limit applies until prepareDuet or getMaxDuration copies maxRecordTime over it.
     */
    private long maxDuration = 60000;// default 60s
    private String musicFile = null;
    private String tempPath = null;
    private long startOffset;
    /**
     * Starts at 0 and prepareDuet copies it into maxDuration, so it must be set before the first
     * clip or the limit is reached at once.
     */
    private long maxRecordTime;
    private boolean recordStarted;
    /**
     * Sum of completed and imported clip durations; progress for the current clip is reported on
     * top of it.
     */
    private long clipsOffset;
    private long musicSeekOffset = 0;
    private HandlerDispatcher mainHandler;

    private RecordController recordController;
    private EncoderListenerHolder musicPlayer;
    private String audioOutputPath;
    private boolean keepAudio = true;
    /**
     * Highest total reached so far. Undo subtracts the removed clip, and the music completion
     * listener pins it to maxDuration.
     */
    private long recordedDuration;
    private RenderCameraView renderView;
    private String musicPath;
    private boolean useMusic;
    private ClipManager clipManager;
    private RecordCallback recordCallback;
    private int outputType;
    private int videoWidth;
    private int videoHeight;
    private boolean audioSpeedEnabled = false;
    private AudioSpeedPlayer audioSpeedPlayer;
    /**
     * Fires when the music ends. Pinning recordedDuration to maxDuration makes isRecordFinished
     * true before the main-thread notice runs.
     */
    private AudioSpeedPlayer.CompletionListener audioSpeedListener = new AudioSpeedPlayer.CompletionListener() {
        @Override
        public void onCompleted() {
            recordedDuration = maxDuration;
            mainHandler.post(() -> {
                if (recordCallback != null) {
                    recordCallback.onReachMaxDuration();
                }
            });
        }
    };
    /**
     * Forwards the duet renderer's finish to the main thread; attachRenderView installs it on the
     * view.
     */
    private RenderCameraView.PlayFinishListener renderFinishListener = new RenderCameraView.PlayFinishListener() {
        @Override
        public void onFinish() {
            mainHandler.post(() -> {
                if (recordCallback != null) {
                    recordCallback.onPlayFinished();
                }
            });
        }
    };
    /**
     * Starts at 0, so setSpeed is expected before startRecord; otherwise, with music, 1 / speed
     * evaluates to Infinity.
     */
    private float speed;
    private Context appContext;
    private int bitRate;
    private RecordDependencies recordDependencies;
    private NierConfig.NierSettings nierSettings;

    public RecordManager(Context context, CameraDevice cameraDevice, int videoWidth, int videoHeight) {
        // Only appContext and RecordDependencies get the application context; the controller
        // receives the context as passed in.
        appContext = context.getApplicationContext();
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        initRecordController(context, cameraDevice);
        audioSpeedPlayer = new AudioSpeedPlayer();
        // Looping starts false here and is read again from audioSpeedEnabled each time prepareDuet
        // runs.
        audioSpeedPlayer.setLooping(audioSpeedEnabled);
        mainHandler = new HandlerDispatcher(Looper.getMainLooper());
        clipManager = new ClipManager();
        recordDependencies = new RecordDependencies(appContext, NierConfig.getSettings());
        nierSettings = NierConfig.getSettings();
    }

    private void initRecordController(Context context, CameraDevice cameraDevice) {
        recordController = new RecordController();
        recordController.init(context, cameraDevice);
        recordController.setRecordListener(new RecorderCallback() {
            // Latch so onReachMaxDuration is posted once each time the limit is crossed; it rearms
            // when the total falls back below the limit.
            private boolean reachedLimit;

            @Override
            public void onError(boolean recordStarted, int code) {
                // A failure after the start discards the clip that startRecord opened in
                // ClipManager.
                if (recordStarted) {
                    clipManager.discardClip();
                }
                if (recordCallback != null) {
                    recordCallback.onRecordError(code);
                }
            }

            @Override
            public void onProgress(long duration) {
                // recordedDuration never moves backwards here. Example: with maxDuration 15000 and
                // clipsOffset 10000, progress 5200 gives 15200, which posts onReachMaxDuration
                // once; progress 5300 then posts nothing.
                if (recordedDuration < clipsOffset + duration) {
                    recordedDuration = clipsOffset + duration;
                }
                if (recordedDuration < maxDuration) reachedLimit = false;
                if (recordedDuration >= maxDuration && !reachedLimit) {
                    reachedLimit = true;
                    mainHandler.post(() -> {
                        if (recordCallback != null) {
                            recordCallback.onReachMaxDuration();
                        }
                    });
                }
                if (recordCallback != null) {
                    // Progress is called directly, not posted, and reports this clip's running
                    // total rather than the stored maximum.
                    recordCallback.onRecordProgress(clipsOffset + duration);
                }
            }

            @Override
            public void onStarted() {
                if (useMusic) {
                    // The first clip starts the music at musicSeekOffset; later clips resume it
                    // from where finishRecord paused it.
                    if (audioSpeedPlayer.isActive()) {
                        audioSpeedPlayer.resume();
                    } else {
                        audioSpeedPlayer.start();
                        audioSpeedPlayer.seekTo(musicSeekOffset);
                    }
                }
                if (recordCallback != null) {
                    recordCallback.onRecordStarted();
                }
            }

            @Override
            public void onStopped(boolean hasFrame, long duration) {
                // Only a stop with frames completes the clip and advances clipsOffset, so the next
                // clip's progress continues from the new total.
                if (hasFrame) {
                    clipManager.setDuration(duration);
                    clipsOffset += duration;
                    clipManager.completeClip();
                }
                recordStarted = false;
                if (recordCallback != null) {
                    // Success also requires a positive duration.
                    recordCallback.onRecordStopped(hasFrame && duration > 0);
                }
            }
        });
    }

    public void setPreviewSizeCallback(CameraDevice.PreviewSizeListener callback) {
        // Ignored until attachRenderView has run; the view uses the callback on the next camera
        // start.
        if (renderView != null) {
            renderView.setPreviewSizeCallback(callback);
        }
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    public void setStartOffset(long offset) {
        this.startOffset = offset;
    }

    public void setMaxRecordTime(final long maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
        Logger.log("User set record max time to %d", this.maxRecordTime);
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }

    /**
     * 设置背景音乐文件路径
     *
     * @param musicFile 本地音乐文件路径
     */
    public void setMusicFile(String musicFile) {
        this.musicFile = musicFile;
    }

    public void setMusicSeekOffset(long seekOffset) {
        this.musicSeekOffset = seekOffset;
    }

    public void setUseMusic(boolean useMusic) {
        this.useMusic = useMusic;
    }

    public void setKeepAudio(boolean keepAudio) {
        this.keepAudio = keepAudio;
    }

    /**
     * 设置要保存的音频文件路径
     */
    public void setAudioOutputPath(String audioOutputPath) {
        this.audioOutputPath = audioOutputPath;
    }

    public String getAudioOutputPath() {
        return audioOutputPath;
    }

    /**
     * 设置视频参数
     *
     * @param beautyConfig 美颜参数
     */
    public void setBeautyConfig(VideoConfig beautyConfig) {
        // The bit rate, which startMux passes to the video transcode.
        this.bitRate = beautyConfig.bitRate;
        this.recordController.setBeautyConfig(beautyConfig);
    }

    public void attachRenderView(RenderCameraView renderView) {
        this.renderView = renderView;
        // The size must be set before the surface is ready, because the camera opens with it.
        renderView.setPreviewSize(videoWidth, videoHeight);
        this.recordController.setRenderView(this.renderView);
        this.renderView.setPlayFinishListener(renderFinishListener);
    }

    public void setCameraOpenListener(CameraOpenListener listener) {
        // Like setPreviewSizeCallback, the listener is dropped if no view is attached yet.
        if (renderView != null) {
            renderView.setCameraOpenListener(listener);
        }
    }

    public void setRenderBeauty(boolean on) {
        recordController.setRenderBeauty(on);
    }

    public void applyPreviewSize() {
        if (renderView != null) {
            // Calls the view's switchCamera, which passes the stored preview size to the camera
            // device; unlike switchCamera below, flash is not requested again.
            renderView.switchCamera();
        }
    }

    public void switchCamera() {
        recordController.toggleCamera();
    }

    public void setAudioSpeedEnabled(boolean enabled) {
        audioSpeedEnabled = enabled;
    }

    public void setRecordedDuration(long duration) {
        recordedDuration = duration;
    }

    public long getRecordedDuration() {
        return recordedDuration;
    }

    public void startRecord() {
        Logger.log("Record", "Record command begin to execute");
        Logger.markTime();
        // Each clip gets a new output file; an empty path reports 30002 and nothing starts.
        String videoFile = NierConfig.getSettings().createOutputPath();
        Logger.logElapsed("Record create new file");
        if (TextUtils.isEmpty(videoFile)) {
            if (recordCallback != null) {
                recordCallback.onRecordError(30002);
            }
        } else if (canStartRecord()) {
            // Music plays at 1 / speed and supplies the encoder timestamps; for example, speed 2
            // sets the player speed to 0.5.
            if (useMusic) {
                audioSpeedPlayer.setSpeed(1 / speed);
                recordController.setTimestampSource(audioSpeedPlayer);
            } else {
                recordController.setTimestampSource(null);
            }
            // The clip is opened before the controller starts, so onError and onStopped can
            // discard or complete it.
            clipManager.startClip(videoFile);
            recordController.setRecordSpeed(speed);
            // False when the SDK is too old or the view's camera has not started.
            recordStarted = recordController.startRecord(videoFile);
            if (renderView != null) {
                renderView.setDuetScene(0);
            }
        }
    }

    public long getMaxDuration() {
        // Always returns maxRecordTime, storing it in maxDuration first.
        if (maxDuration != maxRecordTime) {
            maxDuration = maxRecordTime;
        }
        return maxDuration;
    }

    public boolean isRecordFinished() {
        // Compares against the stored maxDuration, which stays 60000 until prepareDuet or
        // getMaxDuration updates it.
        return recordedDuration >= maxDuration;
    }

    private boolean canStartRecord() {
        // Preparation runs only when no clip has completed, so later clips reuse the prepared
        // player and limit.
        if (!clipManager.hasCompleted() && !prepareDuet()) {
            return false;
        }
        return true;
    }

    public boolean prepareDuet() {
        // Resets the shared media statistics before a fresh recording.
        MediaStats.getInstance().reset();
        if (useMusic) {
            // With keepAudio, the previous encoded audio file is deleted and a new path is
            // created; otherwise the path set by setAudioOutputPath is reused.
            if (keepAudio) {
                FileUtils.deleteFile(audioOutputPath);
                audioOutputPath = NierConfig.getSettings().createOutputPath();
            }
            if (TextUtils.isEmpty(audioOutputPath)) {
                if (recordCallback != null) {
                    recordCallback.onRecordError(30002);
                }
                return false;
            }
            audioSpeedPlayer.setSourcePath(musicPath);
            audioSpeedPlayer.setOutputPath(audioOutputPath);
            audioSpeedPlayer.setEncodeEnabled(true);
            audioSpeedPlayer.setOverwrite(keepAudio);
            audioSpeedPlayer.setLooping(audioSpeedEnabled);
            // A nonzero prepare result reports 30001 and keeps the recording from starting.
            if (audioSpeedPlayer.prepare() != 0) {
                if (recordCallback != null) {
                    recordCallback.onRecordError(30001);
                }
                return false;
            }
            maxDuration = maxRecordTime;
            // With music, the controller flags are recordAudio true and recordVideo false; without
            // music, both are true.
            recordController.setRecordAudioVideo(true, false);
            audioSpeedPlayer.setCompletionListener(audioSpeedListener);
        } else {
            maxDuration = maxRecordTime;
            recordController.setRecordAudioVideo(true, true);
        }
        return true;
    }

    public void finishRecord() {
        if (useMusic) {
            audioSpeedPlayer.pause();
            // A pause time of -1 stores no music span. Otherwise the span runs from the previous
            // clip's music end, or 0 for the first clip, to the pause time.
            long audioEndTs = audioSpeedPlayer.getPauseTimeUs();
            if (audioEndTs != -1) {
                clipManager.setMusic(musicPath, (clipManager.peekLast() != null) ? clipManager.peekLast().getMusicEnd() : 0, audioEndTs);
            }
        }
        if (renderView != null) {
            renderView.setDuetScene(2);
        }
        // The clip is completed later in the recorder's onStopped callback, not here.
        recordController.stopRecord();
    }

    /**
     * Pause, preview and resume only change the duet scene; finishRecord is what stops the
     * recorder.
     */
    public void pauseRecord() {
        if (renderView != null) {
            renderView.setDuetScene(1);
        }
    }

    public void resumePreview() {
        if (renderView != null) {
            renderView.setDuetScene(3);
        }
    }

    public void resumeRecord() {
        if (renderView != null) {
            renderView.setDuetScene(4);
        }
    }

    public boolean isPkPlayerPlaying() {
        // Requires attachRenderView first, because renderView is not checked for null.
        return renderView.getPKPlayerState();
    }

    public void stopCameraPreview() {
        if (renderView != null) {
            if (renderView.getCameraDevice().isStarted()) {
                renderView.getCameraDevice().requestPause();
            }
        }
    }

    public boolean undoLastClip() {
        boolean canUndo = false;
        // Undo is refused while a clip is recording, and returns false when there are no clips.
        if (!recordStarted) {
            ClipManager.Clip lastClip = clipManager.popLast();
            if (lastClip != null) {
                FileUtils.deleteFile(lastClip.getStorePath());
                // The clip's duration is removed from both the reported total and the offset for
                // the next clip.
                recordedDuration -= lastClip.getDuration();
                clipsOffset -= lastClip.getDuration();
                // Removing the last remaining clip notifies onClipsEmpty and rewinds the duet
                // renderer through scene 5; the next startRecord then runs prepareDuet again.
                if (!clipManager.hasCompleted()) {
                    if (recordCallback != null) {
                        recordCallback.onClipsEmpty();
                    }
                    if (renderView != null) {
                        renderView.setDuetScene(5);
                    }
                }
                if (useMusic) {
                    if (clipManager.hasCompleted()) {
                        // The remaining last clip's music end in microseconds is divided by 1000.
                        // An end of 4,000,000 seeks to 4000.
                        long toSeek = clipManager.peekLast().getMusicEnd() / 1000;
                        audioSpeedPlayer.seekTo(toSeek);
                    } else {
                        // With no clips left, the music is sought back to 0.
                        audioSpeedPlayer.seekTo(0);
                    }
                }
                canUndo = true;
            }
        }
        return canUndo;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setBeauty(boolean enabled) {
        recordController.setBeauty(enabled);
    }

    public void setLookupBitmap(Bitmap lookup) {
        recordController.setLookupBitmap(lookup);
    }

    private void reportClips() {
        // Reports the clip count and a duration list; durations 3000 and 4500 become "3000;4500;".
        Clips.ClipsBuilder clipsBuilder = Clips.newBuilder();
        clipsBuilder.number(clipManager.getClips().size());
        StringBuilder sb = new StringBuilder();
        for (ClipManager.Clip clip : clipManager.getClips()) {
            sb.append(clip.getDuration()).append(";");
        }
        ReportCollector.getInstance().setClips(clipsBuilder.durations(sb.toString()).build());
    }

    public void startMux() {
        // Does nothing when no clip has completed.
        if (clipManager.hasCompleted()) {
            if (recordCallback != null) {
                recordCallback.onMuxStart();
            }
            reportClips();
            long videoDuration = 0;
            // The first clip's music start marks the start of the music period and is also added
            // to the total duration.
            long musicStart = clipManager.getClips().get(0).getMusicStart();
            List<MuxExecutor.PeriodArgs> videoPeriodsArgs = new ArrayList<>();
            for (ClipManager.Clip clip : clipManager.getClips()) {
                // Every clip goes in with start and end set to -1, in recording order.
                videoPeriodsArgs.add(MuxExecutor.PeriodArgs.builder()
                        .filePath(clip.getStorePath())
                        .startTime(-1)
                        .endTime(-1)
                        .build());
                videoDuration += clip.getDuration();
            }
            // Example: clips of 3000 and 4500 with a music start of 1000 give 8500, and the music
            // period then runs from 1000000 to 8500000.
            videoDuration += musicStart;

            long muxStartTime = System.currentTimeMillis();
            final String outputPath = nierSettings.createOutputPath();

            MuxExecutor.AudioTranscodeArgs audioTranscodeArgs = null;

            String useMusicFile = null;
            if (useMusic) {
                // With music, the file is the speed player's encoded output; otherwise it is the
                // externally supplied musicFile.
                useMusicFile = audioSpeedPlayer.getOutputPath();
            } else {
                // 外部传入的
                useMusicFile = musicFile;
            }

            // Without a music file, the audio periods are the video clips themselves, so the
            // recorded audio is kept.
            List<MuxExecutor.PeriodArgs> musicPeriodsArgs = TextUtils.isEmpty(useMusicFile) ? videoPeriodsArgs :
                    Collections.singletonList(MuxExecutor.PeriodArgs.builder()
                            .filePath(useMusicFile)
                            .startTime(musicStart * 1000L)
                            .endTime(videoDuration * 1000L)
                            .build());

            MuxExecutor.VideoTranscodeArgs videoTranscodeArgs;
            // An outputType of 0 skips the video transcode. Any other type transcodes to the
            // recording size at bitRate.
            if (outputType != 0) {
                videoTranscodeArgs = MuxExecutor.VideoTranscodeArgs
                        .builder().rotation(outputType).maxWidth(videoWidth).maxHeight(videoHeight).maxBitrate(bitRate).build();
            } else {
                videoTranscodeArgs = null;
            }

            // Music gets default audio transcode arguments; without music, audioTranscodeArgs
            // stays null.
            MuxExecutor.execute(
                    MuxExecutor.MuxArgs.builder()
                            // 如果有素材，则替换里面的音轨
                            .videos(videoPeriodsArgs)
                            .audios(musicPeriodsArgs)
                            .outputPath(outputPath)
                            .videoTranscodeArgs(videoTranscodeArgs)
                            .audioTranscodeArgs(!TextUtils.isEmpty(useMusicFile) ? MuxExecutor.AudioTranscodeArgs.builder().build() : audioTranscodeArgs).build(),
                    new MuxPipeline.PipelineListener() {
                        @Override
                        public void onStart() {
                            Logger.log("MuxExecutor start");
                        }

                        @Override
                        public void onError(int errorCode) {
                            // Mux callbacks are posted to the main thread and read recordCallback
                            // only when they run, so after release they find it null and skip it.
                            MainThreadPoster.post(() -> {
                                if (recordCallback != null) {
                                    recordCallback.onMuxError(errorCode);
                                }
                            });
                        }

                        @Override
                        public void onProgress(float progress) {
                            MainThreadPoster.post(() -> {
                                if (recordCallback != null) {
                                    recordCallback.onMuxProgress(progress);
                                }
                            });
                        }

                        @Override
                        public void onFinish(boolean canceled) {
                            // A canceled mux is only logged; neither a finish nor an error reaches
                            // the callback.
                            if (canceled) {
                                Logger.log("MuxExecutor interrupted");
                            } else {
                                // Cost is the wall-clock time from just before execute to this
                                // callback.
                                final long costTime = System.currentTimeMillis() - muxStartTime;
                                MainThreadPoster.post(() -> {
                                    if (recordCallback != null) {
                                        recordCallback.onMuxFinished(outputPath, "MuxExecutor", costTime);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    public void importClips(final List<Pair<String, Long>> pairs) {
        // Each pair is a file path and a duration. Clips are completed at once and clipsOffset
        // advances, but recordedDuration is only changed through setRecordedDuration.
        if (pairs != null) {
            for (int i = 0; i < pairs.size(); i++) {
                clipManager.startClip(pairs.get(i).first);
                clipManager.setDuration(pairs.get(i).second);
                clipsOffset += pairs.get(i).second;
                clipManager.completeClip();
            }
        }
    }

    public List<ClipManager.Clip> getClips() {
        return clipManager.getClips();
    }

    public void release() {
        // Pending mainHandler posts are removed first, so none of them runs during teardown.
        mainHandler.removeAllCallbacks(null);
        if (musicPlayer != null) {
            musicPlayer.setListener(null);
            musicPlayer = null;
        }
        if (audioSpeedPlayer != null) {
            audioSpeedPlayer.setCompletionListener(null);
            audioSpeedPlayer.setEventListener(null);
        }
        // The recording is stopped before the controller destroys the camera and engine, and the
        // player is released last.
        recordController.stopRecord();
        recordController.release();
        audioSpeedPlayer.release();
        // keepAudio returns to its default, and the callback is dropped so late mux posts find it
        // null.
        keepAudio = true;
        recordCallback = null;
    }

    public boolean isRecordStarted() {
        return recordStarted;
    }

}

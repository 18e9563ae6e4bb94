package com.ali.android.record.helper2;

import android.util.Pair;

import com.ali.android.R;
import com.ali.android.record.listener.StickerCallback;
import com.ali.android.record.nier.model.Clip;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.widget.MagicCameraView;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.VideoQualityPresets;
import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.facade.record.CameraOpenListener;
import com.garbeto.media.facade.record.RecordCallback;
import com.garbeto.media.facade.record.RecordManager;
import com.garbeto.media.nier.effect.EffectManager;
import com.garbeto.media.nier.record.ClipManager;
import com.garbeto.media.nier.util.MainThreadPoster;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.thread.WorkThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns a RecordManager bound to a MagicCameraView and forwards every record callback to the
 * registered StickerCallbacks in the order they were added.
 */
public class MagicCameraController {
    private MagicCameraView cameraView;
    private RecordManager recorder;
    private int maxDuration;
    /**
     * A listener added twice is called twice. Adding one from inside a callback makes the running
     * for-each loop throw ConcurrentModificationException.
     */
    private List<StickerCallback> listeners = new ArrayList<>();

    private CameraOpenListener cameraCallback = new CameraOpenListener() {
        @Override
        public void onCameraOpened() {
            RecordAnalytics.reportPerfPageInit("rec_video");
            RecordAnalytics.reportPerfEnd("record_page_init");
            RecordAnalytics.reportPerfEvent("record");
        }

        @Override
        public void onCameraError(int error) {
            // The toast is posted to the main thread, so this callback may run on any thread.
            MainThreadPoster.post(() -> ToastUtils.showToastRes(R.string.record_camera_not_support));
        }
    };

    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onReady() {
            for (StickerCallback listener : listeners) {
                listener.onReady();
            }
        }

        @Override
        public void onEditModeChanged(final boolean editMode) {
            for (StickerCallback listener : listeners) {
                listener.onEditModeChanged(editMode);
            }
        }

        @Override
        public void onDurationChanged(final long maxDuration) {
            for (StickerCallback listener : listeners) {
                listener.onDurationChanged(maxDuration);
            }
        }

        @Override
        public void onPause() {
            for (StickerCallback listener : listeners) {
                listener.onPause();
            }
        }

        @Override
        public void onCancel() {
            for (StickerCallback listener : listeners) {
                listener.onCancel();
            }
        }

        @Override
        public void onResume() {
            for (StickerCallback listener : listeners) {
                listener.onResume();
            }
        }

        @Override
        public void onScaleChanged(float cropRatio) {
            for (StickerCallback listener : listeners) {
                listener.onScaleChanged(cropRatio);
            }
        }

        @Override
        public void onRecordFinished(String recordedFile, String recordedAudioFile, long totalDuration) {
            for (StickerCallback listener : listeners) {
                listener.onRecordFinished(recordedFile, recordedAudioFile, totalDuration);
            }
        }

        @Override
        public void onProgress(int progress) {
            for (StickerCallback listener : listeners) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onTimeChanged(int recordingTime) {
            for (StickerCallback listener : listeners) {
                listener.onTimeChanged(recordingTime);
            }
        }

        @Override
        public void onStop() {
            for (StickerCallback listener : listeners) {
                listener.onStop();
            }
        }
    };

    public MagicCameraController(MagicCameraView cameraView) {
        this.cameraView = cameraView;

        initCamera();
    }

    public void addListener(StickerCallback listener) {
        listeners.add(listener);
    }

    private void initCamera() {
        VideoConfig config = VideoQualityPresets.createPreviewParams();

        // The RecordManager gets config.height before config.width.
        recorder = new RecordManager(cameraView.getContext().getApplicationContext(),
                cameraView.getRenderCameraView().getCameraDevice(),
                config.height, config.width);

        recorder.attachRenderView(cameraView.getRenderCameraView());

        // Once the actual preview size is known, the view is resized and the beauty config is
        // replaced with encode params for that size. This overrides the preview config set at the
        // end of initCamera.
        recorder.setPreviewSizeCallback((width, height) -> {
            if (cameraView != null) {
                cameraView.setPreviewSize(width, height);
                recorder.setBeautyConfig(VideoQualityPresets.createEncodeParams(width, height));
            }
        });

        recorder.setCameraOpenListener(cameraCallback);
        recorder.setRecordCallback(recordCallback);

        // Beauty is on when the preference has never been stored.
        boolean beautyLevel = SpUtil.getBoolean2("pre_key_last_beauty_level", true);

        recorder.setBeautyEnabled(beautyLevel);
        recorder.setRenderBeauty(false);
        recorder.setBeautyConfig(config);
    }

    public void setMusicPath(String path) {
        recorder.setMusicFile(path);
    }


    /**
     * recorder is assigned during construction. Methods without a null guard rely on that.
     */
    public void startPreview() {
        if (recorder != null) {
            recorder.applyPreviewSize();
        }
    }

    public void pauseRecording() {
        if (recorder != null) {
            recorder.switchCamera();
        }
    }

    public void stopPreview() {
        if (recorder != null) {
            recorder.prepareDuet();
        }
    }

    public boolean isCameraReady() {
        return recorder != null && recorder.isRecordStarted();
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    /**
     * The output type is set from maxDuration only when no clips exist yet, so setMaxDuration must
     * come before the first call. A missing music path or file turns music off with offset 0.
     * Otherwise music plays from its start time with audio speed disabled, and the no-music branch
     * leaves the audio speed setting as it was. Recording starts in both cases.
     */
    public void applyVideoSettings(Video video) {
        if (CollectionUtils.isEmpty(video.getRecord().getVideoClips())) {
            recorder.setOutputType(maxDuration);
        }

        if (video.getMusic() == null || video.getMusic().getPath() == null
                || !FileUtils.isFileExists(video.getMusic().getPath())) {
            recorder.setMusicPath((String) null);
            recorder.setMusicSeekOffset(0);
            recorder.setUseMusic(false);
        } else {
            recorder.setMusicPath(video.getMusic().getPath());
            recorder.setMusicSeekOffset(video.getMusic().getStartTime());
            recorder.setUseMusic(true);
            recorder.setAudioSpeedEnabled(false);
        }

        recorder.startRecord();
    }

    public void finishRecord() {
        if (recorder != null) {
            recorder.finishRecord();
        }
    }

    public boolean isFlashEnabled() {
        return recorder != null ? recorder.isRecordFinished() : false;
    }

    public long getRecordedDuration() {
        return recorder != null ? recorder.getRecordedDuration() : 0;
    }

    public long getClipDuration() {
        return recorder != null ? recorder.getMaxDuration() : 0;
    }

    public void seekTo(long offset) {
        if (recorder != null) {
            recorder.setStartOffset(offset);
        }
    }

    public void setSpeed(float speed) {
        if (recorder != null) {
            recorder.setRecordSpeed(speed);
        }
    }

    public void trimTo(long maxDuration) {
        if (recorder != null) {
            recorder.setMaxRecordTime(maxDuration);
        }
    }

    /**
     * Returns null when there is no recorder, so callers must check.
     */
    public List<ClipManager.Clip> getClips() {
        return recorder != null ? recorder.getClips() : null;
    }

    public String getVideoPath() {
        return recorder != null ? recorder.getAudioOutputPath() : null;
    }

    public void saveClip() {
        recorder.stopCameraPreview();

        if (recorder != null) {
            recorder.startMux();
        }
    }

    /**
     * With lastOne true, undoLastClip runs once for each clip in the list from getClips. With
     * false, it runs once. Listeners receive onStart in both cases.
     */
    public void deleteClips(boolean lastOne) {
        if (lastOne) {
            List<ClipManager.Clip> clips = recorder.getClips();
            for (int i = 0; i < clips.size(); ++i) {
                recorder.undoLastClip();
            }
        } else {
            if (recorder != null) {
                recorder.undoLastClip();
            }
        }

        for (StickerCallback callback : listeners) {
            callback.onStart();
        }
    }

    public void setAudioPath(String audioPath) {
        if (recorder != null) {
            recorder.setLookupBitmap(FileUtils.decodeBitmap(audioPath));
        }
    }

    /**
     * A null or empty list imports nothing. Each clip becomes a (path, duration) pair, kept in
     * list order.
     */
    public void setClips(List<Clip> clipList) {
        if (recorder != null && !CollectionUtils.isEmpty(clipList)) {
            List<Pair<String, Long>> clips = new ArrayList<>();
            for (Clip clip : clipList) {
                clips.add(new Pair<String, Long>(clip.getPath(), clip.getDuration()));
            }
            recorder.importClips(clips);
        }
    }

    public void setFilterPath(String filterPath) {
        if (recorder != null) {
            recorder.setMusicPath(filterPath);
        }
    }

    public void setStickerPath(String stickerPath) {
        if (recorder != null) {
            recorder.setAudioOutputPath(stickerPath);
        }
    }

    public void setMusicStart(long musicStart) {
        if (recorder != null) {
            recorder.setRecordedDuration(musicStart);
        }
    }

    public void setMirror(boolean mirror) {
        if (recorder != null) {
            recorder.setKeepAudio(mirror);
        }
    }

    public void setAudioEnabled(boolean audioEnabled) {
        if (recorder != null) {
            recorder.setUseMusic(audioEnabled);
        }
    }

    public boolean isPreparing() {
        return recorder != null && recorder.isPkPlayerPlaying();
    }

    public void pauseRecord() {
        if (recorder != null && recorder.isPkPlayerPlaying()) {
            recorder.pauseRecord();
        }
    }

    public void resumeRecord() {
        if (recorder != null) {
            recorder.resumePreview();
        }
    }

    public void deleteLastClip() {
        if (recorder != null) {
            recorder.release();
            recorder.resumeRecord();
        }
    }

    public void cancelClip() {
        if (recorder != null) {
            recorder.resumeRecord();
        }
    }

    public void setBeautyLevel(int level) {
        // This goes to the view, not to the recorder.
        cameraView.setBeautyLevel(level);
    }

    public void initMediaEngine() {
        // Effect init runs on a worker thread, and cameraView.getContext() is read when the task
        // runs.
        WorkThreadPool.execute(() -> EffectManager.getInstance().init2(cameraView.getContext()));
    }

    public void setEffectPath(String path) {
        EffectManager.getInstance().setMagicEffect(path);
    }
}

/*
 * Wraps one RecordManager built on the camera view's device and render view, and gives callers
 * camera, music, clip, speed, filter and mux controls. The constructor configures the recorder
 * with preview parameters, a preview-size callback that resizes the view and rebuilds the beauty
 * config, camera and record callbacks, and a beauty switch taken from a stored level. Record
 * callbacks fan out to the listener list, and camera errors show a toast. Most methods skip their
 * work when recorder is null, but applyVideoSettings, combine and deleteClips(true) call it
 * directly.
 */
package com.ali.android.record.helper2;

import android.util.Pair;

import com.ali.android.R;
import com.ali.android.record.listener.RecordListener;
import com.ali.android.record.nier.model.Clip;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.widget.MagicCameraView;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.VideoQualityPresets;
import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.facade.record.CameraOpenListener;
import com.garbeto.media.facade.record.RecordCallback;
import com.garbeto.media.facade.record.RecordManager;
import com.garbeto.media.nier.camera.device.CameraDevice;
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
 * registered RecordListeners in the order they were added.
 */
public class MagicCameraController {
    private MagicCameraView cameraView;
    private RecordManager recorder;
    /**
     * Output rotation in degrees, defaulting to 0; applyVideoSettings applies it only while the
     * video has no clips.
     */
    private int rotation;
    /**
     * Listeners are only ever added here; a listener added twice receives every event twice.
     */
    private List<RecordListener> listeners = new ArrayList<>();

    private CameraOpenListener cameraCallback = new CameraOpenListener() {
        @Override
        public void onCameraOpened() {
            // Camera open reports page-init and performance timing events for the record page.
            RecordAnalytics.reportPerfPageInit("rec_video");
            RecordAnalytics.reportPerfEnd("record_page_init");
            RecordAnalytics.reportPerfEvent("record");
        }

        @Override
        public void onCameraError(int error) {
            // Posted through MainThreadPoster so the toast appears on the main thread; the error
            // code itself is not used.
            MainThreadPoster.post(() -> ToastUtils.showToastRes(R.string.record_camera_not_support));
        }
    };

    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onRecordStarted() {
            for (RecordListener listener : listeners) {
                listener.onRecordStarted();
            }
        }

        @Override
        public void onRecordStopped(final boolean success) {
            for (RecordListener listener : listeners) {
                listener.onRecordStopped(success);
            }
        }

        @Override
        public void onRecordProgress(final long maxDuration) {
            for (RecordListener listener : listeners) {
                // The value named maxDuration is forwarded to listeners as the changed duration.
                listener.onDurationChanged(maxDuration);
            }
        }

        @Override
        public void onReachMaxDuration() {
            for (RecordListener listener : listeners) {
                listener.onReachMaxDuration();
            }
        }

        @Override
        public void onClipsEmpty() {
            for (RecordListener listener : listeners) {
                listener.onClipsEmpty();
            }
        }

        @Override
        public void onMuxStart() {
            for (RecordListener listener : listeners) {
                listener.onMuxStart();
            }
        }

        @Override
        public void onMuxProgress(float progress) {
            for (RecordListener listener : listeners) {
                listener.onMuxProgress(progress);
            }
        }

        @Override
        public void onMuxFinished(String recordedFile, String recordedAudioFile, long totalDuration) {
            for (RecordListener listener : listeners) {
                // Mux completion reaches listeners as onRecordFinished, with the video path, the
                // audio path and the total duration.
                listener.onRecordFinished(recordedFile, recordedAudioFile, totalDuration);
            }
        }

        @Override
        public void onMuxError(int errorCode) {
            for (RecordListener listener : listeners) {
                listener.onMuxError(errorCode);
            }
        }

        @Override
        public void onRecordError(int errorCode) {
            for (RecordListener listener : listeners) {
                listener.onRecordError(errorCode);
            }
        }

        @Override
        public void onPlayFinished() {
            for (RecordListener listener : listeners) {
                listener.onPlayFinished();
            }
        }
    };

    public MagicCameraController(MagicCameraView cameraView) {
        this.cameraView = cameraView;

        // initCamera needs cameraView to be set already, since it reads the view's context and
        // render view.
        initCamera();
    }

    public void addListener(RecordListener listener) {
        listeners.add(listener);
    }

    private void initCamera() {
        VideoConfig config = VideoQualityPresets.createPreviewParams();

        recorder = new RecordManager(cameraView.getContext().getApplicationContext(),
                cameraView.getRenderCameraView().getCameraDevice(),
                config.height, config.width);

        recorder.attachRenderView(cameraView.getRenderCameraView());

        // When the actual preview size arrives, the view is resized and the beauty config is
        // replaced with encode parameters for that size.
        recorder.setPreviewSizeCallback((width, height) -> {
            if (cameraView != null) {
                cameraView.setPreviewSize(width, height);
                recorder.setBeautyConfig(VideoQualityPresets.createEncodeParams(width, height));
            }
        });

        recorder.setCameraOpenListener(cameraCallback);
        recorder.setRecordCallback(recordCallback);

        // Beauty is on when the stored level, which defaults to 3, is above 0, so only a stored
        // value of 0 or less turns it off.
        boolean beautyOn = SpUtil.getInt("pre_key_last_beauty_level", 3) > 0;

        recorder.setBeauty(beautyOn);
        // Render beauty starts off, whatever the stored level says.
        recorder.setRenderBeauty(false);
        recorder.setBeautyConfig(config);
    }

    public void setMusicPath(String path) {
        recorder.setMusicPath(path);
    }


    public void startPreview() {
        if (recorder != null) {
            recorder.applyPreviewSize();
        }
    }

    public void switchCamera() {
        if (recorder != null) {
            recorder.switchCamera();
        }
    }

    public void toggleLight() {
        CameraDevice device = cameraView.getRenderCameraView().getCameraDevice();
        // Flips the flash by requesting the opposite of its current state directly on the camera
        // device.
        device.requestFlash(!device.isFlashOn());
    }

    /**
     * Opens the music player when music is used and takes over the maximum record time.
     */
    public void prepare() {
        if (recorder != null) {
            recorder.prepareDuet();
        }
    }

    public void stopPreview() {
        if (recorder != null) {
            recorder.stopCameraPreview();
        }
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecordStarted();
    }

    public void setMaxDuration(long maxDuration) {
        if (recorder != null) {
            recorder.setMaxRecordTime(maxDuration);
        }
    }

    /**
     * Degrees the recorded video is turned by, from the device orientation.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * The output rotation is set only when no clips exist yet, so setRotation must come before the
     * first call. A missing music path or file turns music off with offset 0.
     * Otherwise music plays from its start time with audio speed disabled, and the no-music branch
     * leaves the audio speed setting as it was. Recording starts in both cases.
     */
    public void applyVideoSettings(Video video) {
        if (CollectionUtils.isEmpty(video.getRecord().getVideoClips())) {
            // The check looks at the video's own clip list, not at the recorder's clips.
            recorder.setOutputType(rotation);
        }

        if (video.getMusic() == null || video.getMusic().getPath() == null
                || !FileUtils.isFileExists(video.getMusic().getPath())) {
            recorder.setMusicPath(null);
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

    public boolean isMaxReached() {
        return recorder != null ? recorder.isRecordFinished() : false;
    }

    public long getRecordedDuration() {
        // Returns 0 when there is no recorder.
        return recorder != null ? recorder.getRecordedDuration() : 0;
    }

    public long getMaxTime() {
        return recorder != null ? recorder.getMaxDuration() : 0;
    }

    public void seekTo(long offset) {
        if (recorder != null) {
            recorder.setStartOffset(offset);
        }
    }

    public void setSpeed(float speed) {
        if (recorder != null) {
            recorder.setSpeed(speed);
        }
    }

    public void trimTo(long maxDuration) {
        // Makes the same call as setMaxDuration.
        if (recorder != null) {
            recorder.setMaxRecordTime(maxDuration);
        }
    }

    public List<ClipManager.Clip> getClips() {
        // Returns null when there is no recorder, so callers must check for it.
        return recorder != null ? recorder.getClips() : null;
    }

    public String getAacFilePath() {
        return recorder != null ? recorder.getAudioOutputPath() : null;
    }

    public void combine() {
        // The preview is stopped before the null check, so recorder must be non-null when combine
        // is called.
        recorder.stopCameraPreview();

        if (recorder != null) {
            recorder.startMux();
        }
    }

    /**
     * With lastOne true, undoLastClip runs once for each clip in the list from getClips. With
     * false, it runs once. Listeners receive onClipsDeleted in both cases.
     */
    public void deleteClips(boolean lastOne) {
        if (lastOne) {
            // This branch needs a non-null recorder, since it calls getClips without the check the
            // other branch makes.
            List<ClipManager.Clip> clips = recorder.getClips();
            for (int i = 0; i < clips.size(); ++i) {
                recorder.undoLastClip();
            }
        } else {
            if (recorder != null) {
                recorder.undoLastClip();
            }
        }

        for (RecordListener callback : listeners) {
            callback.onClipsDeleted();
        }
    }

    public void setAudioPath(String audioPath) {
        if (recorder != null) {
            recorder.setAudioOutputPath(audioPath);
        }
    }

    public void setClips(List<Clip> clipList) {
        if (recorder != null && !CollectionUtils.isEmpty(clipList)) {
            // Each clip becomes a path and duration pair, in list order; a null or empty list
            // imports nothing.
            List<Pair<String, Long>> clips = new ArrayList<>();
            for (Clip clip : clipList) {
                clips.add(new Pair<String, Long>(clip.getPath(), clip.getDuration()));
            }
            recorder.importClips(clips);
        }
    }

    /**
     * A null path removes the lookup filter.
     */
    public void setFilterPath(String filterPath) {
        if (recorder != null) {
            // The filter bitmap is decoded from the file again on every call.
            recorder.setLookupBitmap(filterPath == null ? null : FileUtils.decodeBitmap(filterPath));
        }
    }

    public void setRecordedDuration(long duration) {
        if (recorder != null) {
            recorder.setRecordedDuration(duration);
        }
    }

    public void setKeepAudio(boolean keepAudio) {
        if (recorder != null) {
            recorder.setKeepAudio(keepAudio);
        }
    }

    public void setAudioEnabled(boolean audioEnabled) {
        if (recorder != null) {
            // The same switch applyVideoSettings sets; the music path and offset are left
            // untouched.
            recorder.setUseMusic(audioEnabled);
        }
    }

    public boolean isDuetPlaying() {
        return recorder != null && recorder.isPkPlayerPlaying();
    }

    public void pauseDuet() {
        // Pauses recording only while the pk player is playing; otherwise the call does nothing.
        if (recorder != null && recorder.isPkPlayerPlaying()) {
            recorder.pauseRecord();
        }
    }

    public void resumeDuet() {
        if (recorder != null) {
            // Resumes the preview, not the recording.
            recorder.resumePreview();
        }
    }

    /**
     * The duet source gives the sound of the combined video.
     */
    public void setDuetVideoPath(String path) {
        if (recorder != null) {
            recorder.setMusicFile(path);
        }
    }

    public void deleteLastClip() {
        if (recorder != null) {
            recorder.undoLastClip();
        }
    }

    /**
     * Drops every clip and the recorded time, without telling the listeners.
     */
    public void reset() {
        if (recorder != null) {
            // The loop ends as soon as undoLastClip returns false, so with no clips it exits at
            // once.
            while (recorder.undoLastClip()) {
                // undo until no clip is left
            }
            // The recorded time is zeroed only after all clips are gone.
            recorder.setRecordedDuration(0);
        }
    }

    public void cancelClip() {
        if (recorder != null) {
            // Cancelling a clip maps to resumeRecord on the recorder.
            recorder.resumeRecord();
        }
    }

    public void setBeautyLevel(int level) {
        // The beauty level goes to the view, not to the recorder; initCamera set the recorder's
        // beauty switch from the stored level.
        cameraView.setBeautyLevel(level);
    }

    public void initMediaEngine() {
        // Effect engine init runs on a worker thread, and nothing here waits for it to finish
        // before setEffectPath is used.
        WorkThreadPool.execute(() -> EffectManager.getInstance().init(cameraView.getContext()));
    }

    public void setEffectPath(String path) {
        // Goes straight to the shared EffectManager, with no recorder check.
        EffectManager.getInstance().setMagicEffect(path);
    }
}

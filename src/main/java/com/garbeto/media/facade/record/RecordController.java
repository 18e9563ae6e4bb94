/*
 * Drives one recording engine for the camera preview: init builds a media controller and an
 * Mpeg4Recorder on top of it, and the render view, beauty config, speed and timestamp source are
 * forwarded to those two objects. startRecord checks the SDK level and that the render view's
 * camera is running, then holds a screen wake lock until stopRecord or release drops it. init must
 * come first, and setRenderView must come before any call that reaches renderView, because every
 * method except setRenderBeauty uses it without a null check.
 */
package com.garbeto.media.facade.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.PowerManager;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.nier.camera.device.CameraDevice;
import com.garbeto.media.nier.record.Mpeg4Recorder;
import com.garbeto.media.nier.record.RecorderCallback;
import com.garbeto.media.nier.record.timestamp.TimestampSource;
import com.garbeto.media.util.Logger;

/**
 * 持有录制引擎和预览视图
 */
class RecordController {
    private Context context;
    private RenderCameraView renderView;
    /**
     * Created in init; release sets it to null so the acquire and release helpers skip it
     * afterwards.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Starts as the default config and is handed to the engine in init; setBeautyConfig replaces
     * it.
     */
    private VideoConfig beautyConfig = VideoConfig.createDefault();
    private Bitmap lookupBitmap;
    private com.garbeto.media.controller.RecordController mediaRecorder;
    private CameraDevice cameraDevice;
    private Mpeg4Recorder recordEngine;
    /**
     * Read on each startRecord, so setRecordAudioVideo only affects the next recording.
     */
    private boolean recordAudio = true;
    private boolean recordVideo = true;

    public void init(Context context, CameraDevice cameraDevice) {
        this.context = context;
        PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while held, and ON_AFTER_RELEASE
        // restarts the user activity timer on release so the screen does not dim right away.
        wakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "LfMedia");
        mediaRecorder = new com.garbeto.media.controller.RecordController(this.context);
        // The engine is built on mediaRecorder; setRenderView and setTimestampSource configure
        // that same controller object.
        recordEngine = new Mpeg4Recorder(mediaRecorder);
        recordEngine.setVideoSource(beautyConfig);
        this.cameraDevice = cameraDevice;
    }

    public void setRenderView(RenderCameraView renderView) {
        this.renderView = renderView;
        mediaRecorder.setRenderView(this.renderView);
    }

    public void setRecordListener(RecorderCallback listener) {
        recordEngine.setCallback(listener);
    }

    public void setBeautyConfig(VideoConfig beautyConfig) {
        this.beautyConfig = beautyConfig;
        recordEngine.setVideoSource(this.beautyConfig);
    }

    /**
     * @return 0 正常可以录制，
     *          1 相机没有打开，
     *          3 系统版本过低
     */
    private int checkRecordState() {
        // Checked first, so on SDK levels below JELLY_BEAN_MR2 the result is 3 even when the
        // camera is running.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            Logger.error("LfMedia", "Android sdk version error");
            return 3;
        } else if(!renderView.isCameraStarted()) {
            Logger.error("LfMedia", "The camera have not open");
            return 1;
        }
        return 0;
    }
    /**
     * 开始录制
     *
     * @param videoFile         输出文件
     */
    public boolean startRecord(String videoFile) {
        // A nonzero state returns false without touching the wake lock or the engine; the reason
        // is only logged.
        if (checkRecordState() == 0) {
            startRecordInternal(videoFile, recordAudio, recordVideo);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 实际的开始录制方法
     *
     * @param videoFile         输出文件
     */
    private void startRecordInternal(String videoFile, boolean recordAudio, boolean recordVideo) {
        Logger.markTime();
        // The wake lock is taken before the engine starts, so the screen stays on from the first
        // frame.
        acquireWakeLock();
        Logger.logElapsed("Record to hold screen on");
        recordEngine.start(videoFile, recordAudio, recordVideo);
    }

    public void setRecordAudioVideo(boolean recordAudio, boolean recordVideo) {
        this.recordAudio = recordAudio;
        this.recordVideo = recordVideo;
    }

    /**
     * 停止录制，并清除预览尺寸回调
     */
    public void stopRecord() {
        // The wake lock is released first, then the engine is stopped. Clearing the preview size
        // callback keeps the next camera start from registering it again.
        releaseWakeLock();
        recordEngine.stop();
        renderView.clearPreviewSizeCallback();
    }

    private void acquireWakeLock() {
        // Wake locks are reference counted by default. The isHeld check stops repeated starts from
        // stacking acquisitions that a single release would not undo.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void setBeauty(boolean openBeauty) {
        renderView.setBeauty(openBeauty);
        // Only turning beauty on touches the lookup path. Without a usable lookup bitmap, any
        // lookup is cleared and beauty color is enabled; with one, beauty color is switched off.
        if (openBeauty) {
            if (lookupBitmap == null || lookupBitmap.isRecycled()) {
                renderView.setLookup(null);
                renderView.setBeautyLookup(true);
            } else {
                renderView.setBeautyLookup(false);
            }
        }
    }

    public boolean isPreviewRunning() {
        return renderView.isRendering();
    }

    public void setLookupBitmap(Bitmap lookup) {
        // A null or recycled bitmap turns the lookup off, and beauty color is re-enabled only
        // while the preview is rendering.
        if (lookup == null || lookup.isRecycled()) {
            lookupBitmap = null;
            renderView.setLookup(null);
            if (isPreviewRunning()) {
                renderView.setBeautyLookup(true);
            }
            renderView.setLookupOn(false);
        } else {
            // A mutable copy is kept for the usability check in setBeauty, while the renderer
            // receives the caller's bitmap.
            lookupBitmap = lookup.copy(lookup.getConfig(), true);
            renderView.setLookup(lookup);
            renderView.setBeautyLookup(false);
            renderView.setLookupOn(true);
        }
    }

    public void setRecordSpeed(float speed) {
        // The same speed goes to the view, which passes it on to a duet renderer, and to the
        // engine.
        renderView.setRecordSpeed(speed);
        recordEngine.setSpeed(speed);
    }

    public void setRenderBeauty(boolean on) {
        if (renderView != null) {
            renderView.setBeautyFaceEnabled(on);
        }
    }

    public void toggleCamera() {
        renderView.switchCamera();
        // After the switch, flash is requested again if it was on; the argument is true for every
        // flash mode other than 1.
        if (cameraDevice.isFlashOn()) {
            boolean dir = cameraDevice.getFlashMode() != 1;
            cameraDevice.requestFlash(dir);
        }
    }

    /**
     * Drops the wake lock, then destroys the camera device and the engine. Later wake lock calls
     * do nothing because the lock is null.
     */
    public void release() {
        releaseWakeLock();
        wakeLock = null;
        cameraDevice.destroy();
        recordEngine.release();
    }

    public void setTimestampSource(TimestampSource timestampSource) {
        // The source becomes the media controller's encode callback. RecordManager passes the
        // music player here when recording with music, and null otherwise.
        mediaRecorder.setEncodeCallback(timestampSource);
    }
}

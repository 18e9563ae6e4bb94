/*
 * Wraps one legacy android.hardware.Camera and turns public requests into messages for a
 * CameraStateMachine, which calls back into the package-private open, start, stop, release, flash,
 * zoom and focus methods. At construction it maps facing keys to hardware ids and per-id
 * orientations, then picks a camera by facing. Opening builds a CameraSettingsGroup from the
 * device's parameters, chooses an NV21 preview size and tells size listeners and the frame
 * pipeline. Starting binds a surface, callbacks and orientation before preview begins. The
 * settings field stays null until an open succeeds, so most getters answer null or 0 until then.
 */
package com.garbeto.media.nier.camera.device;

import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.camera.CameraSettings;
import com.garbeto.media.nier.camera.FocusMode;
import com.garbeto.media.nier.report.CameraInfo;
import com.garbeto.media.nier.report.ReportCollector;
import com.garbeto.media.nier.util.MainThreadPoster;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.shortvideo.pipeline.CameraFramePipeline;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CameraDevice {

    public interface PreviewSizeListener {

        void onPreviewSizeChanged(int width, int height);

    }
    /**
     * Null until openCamera builds it; every parameter change goes through it to both the
     * capability record and the hardware.
     */
    private CameraSettingsGroup settings;
    private CameraStateMachine stateMachine;
    /**
     * Hardware id of the active camera, not the facing key; switchCamera toggles it between the
     * two mapped ids.
     */
    private int cameraId;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;

    /**
     * Stored here and attached to the camera only in startPreview, so a new value takes effect on
     * the next start.
     */
    private Camera.PreviewCallback previewCallback;
    private Camera.ErrorCallback errorCallback;
    // key 0: front camera, key 1: back camera
    private SparseIntArray facingToId = new SparseIntArray(2);
    /**
     * Degrees per hardware id, used for display orientation, width and height swapping, and
     * focus-rect rotation; filled by findCameras.
     */
    private SparseIntArray idToOrientation = new SparseIntArray(2);
    /**
     * Never reassigned in this class, so the display orientation equals the stored camera
     * orientation.
     */
    private int displayRotation = 0;
    private Set<PreviewSizeListener> sizeListeners = new HashSet<>();
    /**
     * Side length of the touch focus square in sensor units of the [-1000,1000] grid; 120 until
     * openCamera derives it from the preview size.
     */
    private int focusAreaSize = 120;

    /**
     * The argument is a facing key (0 front, 1 back) that is mapped to a hardware id; a key with
     * no camera yields SparseIntArray's default of 0. The state machine is created and started
     * last, so the id is already set when it starts.
     */
    public CameraDevice(int cameraId) {
        findCameras();
        this.cameraId = facingToId.get(cameraId);
        stateMachine = CameraStateMachine.create(this);
    }

    public void addPreviewSizeListener(PreviewSizeListener listener) {
        sizeListeners.add(listener);
    }

    /**
     * Scans every camera once; if several share a facing, append falls back to replacing, so the
     * later id wins.
     */
    private void findCameras() {
        Logger.begin();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int id = 0; id < numberOfCameras; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            switch (info.facing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    facingToId.append(0, id);
                    // Front orientation is mirrored: a sensor orientation of 270 is stored as (360
                    // - 270) % 360 = 90, and the modulo keeps 0 at 0 instead of 360.
                    idToOrientation.append(id, (360 - info.orientation) % 360);
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    facingToId.append(1, id);
                    // Back orientation is kept as is, so 90 is stored as (90 + 360) % 360 = 90.
                    idToOrientation.append(id, (info.orientation + 360) % 360);
                    break;
            }
        }
        Logger.end("find front and back camera id");
    }

    /**
     * Handles the open message; true only when the camera opened and the base parameters were
     * applied, which is what moves the machine to ReadyState. Each failure path queues a release
     * request and returns false.
     */
    boolean openCamera(int expectWidth, int expectHeight) {
        try {
            Logger.begin();
            camera = Camera.open(cameraId);
            Logger.end("Creates a new Camera object to access a particular hardware camera");
        } catch (Exception e) {
            requestRelease();
            return false;
        }
        if (camera == null) {
            requestRelease();
            return false;
        }
        Logger.begin();
        try {
            // The settings group must exist before setPreviewFormat and chooseSize, because both
            // go through it.
            settings = new CameraSettingsGroup(CameraCapability.parse(camera.getParameters()), new HardwareCameraSetter(camera));
        } catch (Exception e) {
            e.printStackTrace();
            requestRelease();
            return false;
        }
        Logger.end("Init support camera parameters");
        try {
            Logger.begin();
            settings.setPreviewFormat(ImageFormat.NV21);
            boolean chooseSize = chooseSize(expectWidth, expectHeight);
            if (chooseSize) {
                // Reads the size back from the device rather than using the selected object, so
                // listeners get what the hardware holds.
                Camera.Size previewSize = camera.getParameters().getPreviewSize();
                Logger.log("Camera find a solution for size(%dX%d)", previewSize.width, previewSize.height);
                for (PreviewSizeListener listener : sizeListeners) {
                    // For a 90 or 270 degree sensor the frame appears rotated on screen, so width
                    // and height are swapped: a 1280x720 preview is reported as 720x1280, and
                    // focusAreaSize comes from 720, giving 160.
                    int orientation = idToOrientation.get(cameraId);
                    boolean isLandscape = orientation == 90 || orientation == 270;
                    if (isLandscape) {
                        listener.onPreviewSizeChanged(previewSize.height, previewSize.width);
                        CameraFramePipeline.getInstance().setPreviewSize(previewSize.height, previewSize.width);
                        // Tiers: at least 720 gives 160, at least 540 gives 120, anything smaller
                        // gives 80. These steps run once per listener, so with no listeners
                        // neither the pipeline nor focusAreaSize is updated.
                        focusAreaSize = previewSize.height >= 720 ? 160 : previewSize.height >= 540 ? 120 : 80;
                    } else {
                        listener.onPreviewSizeChanged(previewSize.width, previewSize.height);
                        CameraFramePipeline.getInstance().setPreviewSize(previewSize.width, previewSize.height);
                        focusAreaSize = previewSize.width >= 720 ? 160 : previewSize.width >= 540 ? 120 : 80;
                    }
                }
            }
            Logger.end("Set basic camera parameters");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            requestRelease();
            return false;
        }
    }

    /**
     * Stops preview first unless the machine reports paused, because pausing already stopped it.
     * The camera is then nulled, so later startPreview and stopPreview calls return early.
     */
    void releaseCamera() {
        if (!stateMachine.isPaused()) {
            Logger.begin();
            stopPreview();
            Logger.end("Stop preview");
        }
        Logger.begin();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        Logger.end("Close camera");
    }

    boolean startPreview() {
        // Needs an open camera and at least one surface; a SurfaceHolder takes precedence when
        // both are set.
        boolean isSurfaceEmpty = surfaceTexture == null && surfaceHolder == null;
        if (camera == null || isSurfaceEmpty) {
            return false;
        }
        try {
            Logger.begin();
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            } else {
                camera.setPreviewTexture(surfaceTexture);
            }
            camera.setPreviewCallback(previewCallback);
            camera.setErrorCallback(errorCallback);
            // For example, a back sensor at 90 plus a displayRotation of 0 gives 90.
            camera.setDisplayOrientation((idToOrientation.get(cameraId) + displayRotation) % 360);
            // Also applies the focus mode, a 30 fps range and the brand-specific keys, so all of
            // these are in place before preview starts.
            reportCameraInfo();
            camera.startPreview();
            // Face-detection errors are caught on their own so they cannot fail a preview that has
            // already started.
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getMaxNumDetectedFaces() > 0) {
                    camera.startFaceDetection();
                    camera.setFaceDetectionListener((faces, camera) -> {
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.end("camera preview going to work");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            requestRelease();
            return false;
        }
    }

    /**
     * Returns early without settings or a focus mode, which also skips the focus, fps and vendor
     * steps. Otherwise it records facing, the fps range (for example "15-30", or "default" when
     * none is selected), the current size, the flash mode and all supported sizes.
     */
    private void reportCameraInfo() {
        if (settings == null) {
            return;
        }
        FocusMode focusMode = settings.getFocusMode();
        if (focusMode == null) {
            return;
        }
        settings.setFocusMode(focusMode.pickMode());
        settings.setPreviewFpsRange(30);
        applyVendorParameters(camera, camera.getParameters());
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        int[] fpsRange = settings.getSelectedFpsRange();
        if (previewSize != null) {
            ReportCollector.getInstance().setCamera(
                    CameraInfo.newBuilder()
                            .facing(getFacing() == 0)
                            .fps((fpsRange != null ? fpsRange[0] + "-" + fpsRange[1] : "default"))
                            .preview(previewSize.width + "X" + previewSize.height)
                            .flash(settings.getFlashMode())
                            .supportPreview(buildSupportedSizesString())
                            .build());
        }
    }

    /**
     * Joins sizes with ';', for example "1920X1080;1280X720"; an empty list gives an empty string.
     */
    private String buildSupportedSizesString(){
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < settings.getPreviewSizes().size(); index++) {
            if (index != 0) {
                sb.append(";");
            }
            Camera.Size size = settings.getPreviewSizes().get(index);
            sb.append(size.width).append("X").append(size.height);
        }
        return sb.toString();
    }

    /**
     * Adds exposure-related keys for certain brands, matched by lowercase substring, then writes
     * the parameters. Other brands still get a plain write, and a rejected write is only logged.
     */
    private static void applyVendorParameters(Camera camera, Camera.Parameters parameters) {
        String brand = Build.BRAND;
        if (brand == null) {
            return;
        }
        brand = brand.toLowerCase();
        if (brand.contains("xiaomi") || brand.contains("mi note")) {
            parameters.set("scene-detect", "on");
            parameters.set("auto-exposure", "center-weighted");
        }
        if (brand.contains("oppo")) {
            parameters.set("auto-exposure", "center-weighted");
        }
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before a successful open.
     */
    void stopPreview() {
        if (camera == null || settings == null) {
            return;
        }
        // turn the torch off before stopping
        if (settings.getFlashMode() == 1) {
            settings.setFlashMode(2);
        }
        // Callbacks are detached before stopping so they are not left attached to the stopped
        // camera.
        camera.setPreviewCallback(null);
        camera.setErrorCallback(null);
        camera.stopPreview();
    }

    /**
     * The size rides in arg1 and arg2 and is used only if the machine is in IdleState or
     * ReleaseState when message 103 arrives.
     */
    public void requestOpen(int expectWidth, int expectHeight) {
        Message msg = new Message();
        msg.what = 103;
        msg.arg1 = expectWidth;
        msg.arg2 = expectHeight;
        stateMachine.sendMessage(msg);
    }

    /**
     * Toggles to whichever mapped id is not current, then queues release, open and start in that
     * order. Each step acts only if the previous one moved the machine to a state that handles it.
     */
    public void switchCamera(int expectWidth, int expectHeight) {
        cameraId = (facingToId.valueAt(0) == cameraId) ?
                facingToId.valueAt(1) : facingToId.valueAt(0);
        requestRelease();
        requestOpen(expectWidth, expectHeight);
        requestStart();
    }

    public void requestStart() {
        stateMachine.sendMessage(101);
    }

    public void requestPause() {
        stateMachine.sendMessage(102);
    }

    public void requestRelease() {
        stateMachine.sendMessage(104);
    }

    /**
     * Queues a release, drops both callbacks, then stops the state machine.
     */
    public void destroy() {
        requestRelease();
        previewCallback = null;
        errorCallback = null;
        stateMachine.quit();
    }

    /**
     * @return 0 for the front camera, 1 for the back camera
     */
    public int getFacing() {
        // If there is no front camera, get(0) yields 0, so hardware id 0 is reported as front.
        return facingToId.get(0) != cameraId ? 1 : 0;
    }

    public CameraSettings getZoom() {
        return settings == null ? null : settings.getZoom();
    }

    void setRecording(boolean isRecording) {
        if (settings != null) {
            settings.setRecording(isRecording);
        }
    }

    public Camera.Size getPreviewSize() {
        return settings == null ? null : settings.getPreviewSize();
    }

    /**
     * Rounds both targets to multiples of 16 through MediaUtils before asking PreviewSizeSelector.
     * Returns false when settings is missing or no size is selected, and then the device keeps its
     * current size.
     */
    private boolean chooseSize(int expectWidth, int expectHeight) {
        expectWidth = MediaUtils.alignTo16(expectWidth);
        expectHeight = MediaUtils.alignTo16(expectHeight);
        if (settings != null) {
            Camera.Size selected = PreviewSizeSelector.selectSize(cameraId,
                    idToOrientation.get(cameraId), expectWidth, expectHeight, settings.getPreviewSizes());
            if (selected != null) {
                settings.setPreviewSize(selected);
                return true;
            }
        }
        return false;
    }

    public boolean isFlashOn() {
        return settings != null && settings.getFlashMode() != 0;
    }

    /**
     * Passes only when getZoom() is enabled and the value lies within
     * getMin()..getMax(), inclusive.
     */
    private boolean isZoomInRange(int zoom) {
        boolean inRange = false;
        if (settings != null) {
            CameraSettings range = settings.getZoom();
            inRange = range.isEnabled() && zoom >= range.getMin() && zoom <= range.getMax();
        }
        return inRange;
    }

    /**
     * Acts only when flash is supported (mode not 0); true requests torch (1) and false requests
     * off (2).
     */
    void setFlashMode(boolean isOpen) {
        if (isFlashOn()) {
            settings.setFlashMode(isOpen ? 1 : 2);
        }
    }

    public void requestFlash(boolean isOpen) {
        Message msg = new Message();
        msg.what = 202;
        msg.arg1 = isOpen ? 1 : 0;
        stateMachine.sendMessage(msg);
    }

    public int getFlashMode() {
        return settings == null ? 0 : settings.getFlashMode();
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    public void setErrorCallback(Camera.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setSurfaceTexture(SurfaceTexture tex) {
        surfaceTexture = tex;
    }

    /**
     * @param viewX camera meter&focus view x position
     * @param viewY camera meter&focus view y position
     * @return Rect on the camera sensor, which is in [-1000,1000]
     */
    private Rect buildFocusRect(float viewX, float viewY, boolean isFrontCamera) {
        // Maps view fractions in [0,1] to sensor units, with x mirrored for the front camera. For
        // example, the back camera at (0.5,0.5) with focusAreaSize 120 gives (-60,-60,60,60); at x
        // 0 the left edge clamps to -1000 and the right edge is -940.
        int sensorX = (int) ((isFrontCamera ? 1 - viewX : viewX) * 2000) - 1000;
        int sensorY = (int) (viewY * 2000) - 1000;
        int left = sensorX - focusAreaSize / 2 < -1000 ? -1000 : sensorX - focusAreaSize / 2 ;
        int top = sensorY - focusAreaSize / 2 < -1000 ? -1000 : sensorY - focusAreaSize / 2 ;
        int right = sensorX + focusAreaSize / 2 > 1000 ? 1000 : sensorX + focusAreaSize / 2 ;
        int bottom = sensorY + focusAreaSize / 2 > 1000 ? 1000 : sensorY + focusAreaSize / 2;
        Rect focusRect =  new Rect(left,top,right,bottom);
        Logger.log("Camera touch (%f,%f) to focus and meter on %s", viewX, viewY, focusRect.toShortString());
        return focusRect;
    }

    /**
     * Rotates both rects by -camera2ViewDegrees, then translates them so that
     * rect1's top-left corner is at the origin.
     */
    private static void rotateRects(int camera2ViewDegrees, Rect rect1, Rect rect2) {
        Matrix transform = new Matrix();
        // Matrix rotates about the origin, so the square centred at 0 keeps its bounds while the
        // focus rect turns around it.
        transform.setRotate(-camera2ViewDegrees);

        RectF rect1f = new RectF(rect1);
        RectF rect2f = new RectF(rect2);
        transform.mapRect(rect1f);
        transform.mapRect(rect2f);

        transform.reset();
        // The shift is taken from rect1 after rotation and applied to both rects; for the
        // [-1000,1000] square it is +1000 on each axis.
        transform.setTranslate(-rect1f.left, -rect1f.top);
        transform.mapRect(rect1f);

        transform.mapRect(rect2f);

        rect1.set((int) rect1f.left, (int) rect1f.top, (int) rect1f.right, (int) rect1f.bottom);
        rect2.set((int) rect2f.left, (int) rect2f.top, (int) rect2f.right, (int) rect2f.bottom);
    }

    /**
     * Rotates the touch rect by the camera orientation, then subtracts the +1000 shift to return
     * to [-1000,1000]. With orientation 90, a rect centred at (500,0) ends up centred at (0,-500).
     */
    private Rect computeFocusRect(float viewX, float viewY, boolean isFrontCamera) {
        Rect rect = buildFocusRect(viewX, viewY, isFrontCamera);
        rotateRects(idToOrientation.get(cameraId), new Rect(-1000, -1000, 1000, 1000), rect);
        return new Rect(rect.left - 1000, rect.top - 1000, rect.right - 1000, rect.bottom - 1000);
    }

    /**
     * The callback is stored on the machine rather than in the message and is used when message
     * 204 is handled, which happens only in PreviewState.
     */
    public void requestFocus(float viewX, float viewY, FocusMode.FocusCallback callback) {
        stateMachine.setFocusCallback(callback);
        Message msg = new Message();
        msg.what = 204;
        CameraStateMachine.FocusPoint point = new CameraStateMachine.FocusPoint();
        point.focusX = viewX;
        point.focusY = viewY;
        msg.obj = point;
        stateMachine.sendMessage(msg);
    }

    /**
     * Cancels any running autofocus, may switch the focus mode, and sets one focus area and one
     * metering area of weight 1000 on the touch rect when the device allows both. It then starts
     * autofocus; both notifications are posted to the main thread and skipped when the callback is
     * null.
     */
    void doFocus(float viewX, float viewY, FocusMode.FocusCallback callback) {
        Camera.AutoFocusCallback autoFocusCallback = (success, camera) -> {
            MainThreadPoster.post(() -> {
                if (callback != null) {
                    callback.onFocusResult(success);
                }
            });
        };
        try {
            camera.cancelAutoFocus();
        } catch (RuntimeException re) {
            Logger.error("CameraDevice cancel focus failed");
        }
        try {
            // switch to focus mode 0 when it is supported and not the current one
            if (settings.getFocusMode().isSupported(0)
                    && settings.getFocusMode().getDefaultMode() != 0) {
                settings.setFocusMode(0);
            }
        } catch (Exception e) {
        }

        boolean isFrontCamera = getFacing() == 0;
        Rect rect = computeFocusRect(viewX, viewY, isFrontCamera);
        // Areas are set only when both the focus and the metering maxima are positive; otherwise
        // autofocus runs with the device's own areas.
        if (settings != null && (settings.getMaxMeteringAreas() > 0 && settings.getMaxFocusAreas() > 0)) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(rect, 1000));
            List<Camera.Area> meterAreas = new ArrayList<>();
            meterAreas.add(new Camera.Area(rect, 1000));
            settings.setFocusAreas(focusAreas, meterAreas);
        }
        try {
            camera.autoFocus(autoFocusCallback);
            // onFocusStart is posted only if autoFocus did not throw; on failure neither
            // notification is sent.
            MainThreadPoster.post(() -> {
                if (callback != null) {
                    callback.onFocusStart();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Out-of-range values are not checked here; setZoom drops them when the message is handled.
     */
    public void requestZoom(int zoom) {
        Message msg = new Message();
        msg.what = 203;
        msg.arg1 = zoom;
        stateMachine.sendMessage(msg);
    }

    void setZoom(int zoom) {
        if (isZoomInRange(zoom)) {
            settings.setZoom(zoom);
        }
    }

    /**
     * True only while the machine is in PreviewState; ReadyState and PauseState count as not
     * started.
     */
    public boolean isStarted() {
        return stateMachine != null && stateMachine.isPreviewing();
    }
}

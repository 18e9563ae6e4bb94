/*
 * Hosts a RenderSurfaceView whose renderer draws the camera preview: a FrameRenderer for normal
 * preview, or a DuetRenderer that also holds a playable source. The camera opens when the surface
 * reports ready and is released when the surface is destroyed, and each preview frame is also
 * written into the shared CameraFramePipeline. startNormalPreview or startPkPreview must run
 * before calls that reach the renderer or surface view. The preview size and listeners are read
 * when the camera starts, so they must be set before the surface is ready. Record scenes from
 * RecordManager reach the duet renderer through setDuetScene.
 */
package com.garbeto.media.facade.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garbeto.media.nier.camera.CameraSettings;
import com.garbeto.media.nier.camera.FocusMode;
import com.garbeto.media.nier.camera.device.CameraDevice;
import com.garbeto.media.shortvideo.pipeline.CameraFramePipeline;
import com.garbeto.media.ui.RenderSurfaceView;
import com.garbeto.media.util.HandlerDispatcher;
import com.garbeto.media.util.Logger;
import com.garbeto.media.video.BaseRenderer;
import com.garbeto.media.video.DuetRenderer;
import com.garbeto.media.video.FrameRenderer;

public class RenderCameraView extends FrameLayout {

    private Context context;
    private CameraDevice cameraDevice;
    private RenderSurfaceView surfaceView;
    private BaseRenderer renderer;
    /**
     * Tracks whether surfaceView is currently a child; startRenderer, attachSurface and
     * detachSurface keep it updated.
     */
    private boolean surfaceAttached = true;
    private HandlerDispatcher mainHandler = new HandlerDispatcher();
    /**
     * Stays -1 until setPreviewSize is called; the camera opens and switches with these values.
     */
    private int previewWidth = -1;
    private int previewHeight = -1;
    private CameraOpenListener cameraOpenListener;
    private CameraDevice.PreviewSizeListener previewSizeCallback;

    // play finish state
    private PlayFinishListener playFinishListener;
    private boolean lookupEnabled = false;
    private boolean cameraStarted;

    /**
     * Kept so that a duet renderer created later starts at the current speed.
     */
    private float recordSpeed = 1.0f;
    private RenderSurfaceView.SurfaceListener surfaceListener = new RenderSurfaceView.SurfaceListener() {
        @Override
        public void onSurfaceReady() {
            Logger.debug("CameraHolder", "onSurfaceCreated");
            // The camera is opened against the renderer's texture as soon as the surface exists.
            startCamera(getSurfaceTexture());
        }

        @Override
        public void onSurfaceDestroyed() {
            // Clearing the flag makes RecordController refuse to start recording until the surface
            // is ready again.
            cameraDevice.requestRelease();
            cameraStarted = false;
        }
    };

    public RenderCameraView(Context context) {
        this(context, null);
    }

    public RenderCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenderCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Uses the front camera by default.
        this(context, attrs, defStyleAttr, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public RenderCameraView(Context context, int facing) {
        this(context, null, 0, facing);
    }

    public RenderCameraView(Context context, AttributeSet attrs, int defStyleAttr, int facing) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        cameraDevice = new CameraDevice(facing);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setRecordSpeed(float speed) {
        recordSpeed = speed;
        // A normal renderer does not take speed; only a duet renderer gets it right away.
        if (renderer instanceof DuetRenderer) {
            ((DuetRenderer)renderer).setSpeed(speed);
        }
    }

    public void setLookupOn(boolean on) {
        lookupEnabled = on;
    }

    public boolean isLookupEnabled() {
        return lookupEnabled;
    }

    public void setPlayFinishListener(PlayFinishListener listener) {
        playFinishListener = listener;
        if (renderer instanceof DuetRenderer) {
            ((DuetRenderer)renderer).setPlayFinishListener(playFinishListener);
        }
    }

    public CameraDevice getCameraDevice() {
        return cameraDevice;
    }

    public void startNormalPreview() {
        startRenderer(BaseRenderer.RenderType.NORMAL, 0, 0, null);
    }

    public void startPkPreview(int duetType, int surfaceIndex, Bitmap coverImg) {
        startRenderer(BaseRenderer.RenderType.PK, duetType, surfaceIndex, coverImg);
    }

    private void startRenderer(BaseRenderer.RenderType renderType, int duetType, int surfaceIndex,
                               Bitmap coverImg) {
        // Any previous surface view is removed, and each start builds a fresh surface view and
        // renderer.
        if (surfaceView != null) {
            removeView(surfaceView);
            surfaceView = null;
        }
        surfaceView = new RenderSurfaceView(context);
        surfaceView.setSurfaceListener(surfaceListener);
        if (renderType == BaseRenderer.RenderType.NORMAL) {
            renderer = new FrameRenderer(surfaceView, cameraDevice);
        } else if (renderType == BaseRenderer.RenderType.PK) {
            // The duet renderer receives the current finish listener and speed, since both may
            // have been set before it existed.
            renderer = new DuetRenderer(surfaceView, cameraDevice);
            ((DuetRenderer)renderer).setSource(duetType, surfaceIndex, coverImg);
            ((DuetRenderer) renderer).setPlayFinishListener(playFinishListener);
            ((DuetRenderer) renderer).setSpeed(recordSpeed);
        }
        surfaceView.setupRenderer(renderer);
        LayoutParams layoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(surfaceView, layoutParams);
        // Marks the new view as attached, so a later hide will detach it.
        surfaceAttached = true;
    }

    public void setPKDataSource(String localPkPath) {
        if (isDuetRenderer()) {
            ((DuetRenderer) renderer).setSourcePath(localPkPath);
        }
    }

    public void setDuetScene(int state) {
        if (isDuetRenderer()) {
            DuetRenderer renderer = (DuetRenderer) this.renderer;
            // maps a record scene to the duet player's state
            switch (state) {
                // Scene 0 comes from startRecord, 1 from pauseRecord, 2 from finishRecord, 3 from
                // resumePreview, 4 from resumeRecord and 5 from undoing the last clip; other
                // values are ignored.
                case 0:
                    renderer.setState(3);
                    break;
                case 1:
                    renderer.setState(2);
                    renderer.requestTextureRefresh();
                    break;
                case 2:
                    renderer.setState(4);
                    renderer.requestTextureRefresh();
                    break;
                case 3:
                    renderer.setState(1);
                    renderer.cancelTextureRefresh();
                    break;
                case 4:
                    renderer.setState(0);
                    // Scene 4 also releases the duet renderer after setting state 0.
                    renderer.release();
                    break;
                case 5:
                    // Rewinds and pauses the duet source, then sets state 2 as scene 1 does, but
                    // without a texture refresh.
                    renderer.rewindAndPause();
                    renderer.setState(2);
                    break;
            }
        }
    }

    public boolean getPKPlayerState() {
        if (isDuetRenderer()) {
            return ((DuetRenderer)renderer).isPlaying();
        }
        return false;
    }

    private boolean isDuetRenderer() {
        // A renderer counts as duet only while a surface view exists.
        if (surfaceView != null && renderer instanceof DuetRenderer) {
            return true;
        }
        return false;
    }

    public CameraSettings getZoom() {
        return cameraDevice.getZoom();
    }

    public void setZoom(int progress) {
        cameraDevice.requestZoom(progress);
    }

    public void focusAt(float x, float y, FocusMode.FocusCallback callback) {
        cameraDevice.requestFocus(x, y, callback);
    }

    public RenderSurfaceView getRenderSurfaceView() {
        return surfaceView;
    }

    public void setSurfaceListener(RenderSurfaceView.SurfaceListener surfaceListener) {
        surfaceView.setSurfaceListener(surfaceListener);
    }

    public SurfaceTexture getSurfaceTexture() {
        return renderer.getSurfaceTexture();
    }

    public BaseRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change takes effect: hiding detaches the surface view and showing adds it
        // back.
        if (visibility != getVisibility()) {
            switch (visibility) {
                case GONE:
                    detachSurface();
                    break;
                case VISIBLE:
                    attachSurface();
                    break;
                case INVISIBLE:
                    detachSurface();
                    break;
            }
            super.setVisibility(visibility);
        }
    }

    private void attachSurface() {
        if (!surfaceAttached && surfaceView != null) {
            LayoutParams layoutParams =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Index 0 places the surface view below any other children.
            addView(surfaceView, 0, layoutParams);
            surfaceAttached = true;
        }
    }

    private void detachSurface() {
        if (surfaceAttached) {
            removeView(surfaceView);
            surfaceAttached = false;
        }
    }

    public void setBeauty(boolean on) {
        renderer.setBeautyEnabled(on);
    }

    public void setEnableBeautyColor(boolean on) {
        renderer.setBeautyColorEnabled(on);
    }

    public void setBeautyColor(float skinTone, float smooth, float whiteness) {
        // An enabled lookup forces beauty color off. Otherwise beauty color is on when any level
        // is nonzero, so (0, 0, 0) turns it off. The levels are passed on in either case.
        if (isLookupEnabled()) {
            renderer.setBeautyColorEnabled(false);
        } else {
            renderer.setBeautyColorEnabled(skinTone != 0 || smooth != 0 || whiteness != 0);
        }
        renderer.setFilterLevels(skinTone, smooth, whiteness);
    }

    public boolean isRendering() {
        return renderer.isRendering();
    }

    public void setLookup(Bitmap bitmap) {
        setLookupAsync(bitmap, 1.0f);
    }

    public void setLookupAsync(Bitmap bitmap, float alpha) {
        // The lookup is applied through the surface view's event queue rather than directly on the
        // calling thread.
        surfaceView.queueEvent(() -> renderer.setLookup(bitmap, alpha));
    }

    public void setBeautyFaceEnabled(boolean enable) {
        renderer.setBeautyFaceEnabled(enable);
    }

    public void setBeautyLookup(boolean enable) {
        // Maps to the renderer's beauty color switch.
        renderer.setBeautyColorEnabled(enable);
    }

    public void switchCamera() {
        // Uses the stored preview size, which is -1 if setPreviewSize was never called.
        cameraDevice.switchCamera(previewWidth, previewHeight);
    }

    private void startCamera(SurfaceTexture surfaceTexture) {
        cameraDevice.setSurfaceTexture(surfaceTexture);
        // An unknown error maps to 6, server died to 7 and any other error to 8; the code is
        // posted to the main thread if a listener is set at that moment.
        cameraDevice.setErrorCallback((error, camera) -> {
            int errorCode = 8;
            if (error == Camera.CAMERA_ERROR_UNKNOWN) {
                errorCode = 6;
            } else if (error == Camera.CAMERA_ERROR_SERVER_DIED){
                errorCode = 7;
            }
            final int finalErrorCode = errorCode;
            if (cameraOpenListener != null) {
                mainHandler.post(() -> cameraOpenListener.onCameraError(finalErrorCode));
            }
        });
        cameraDevice.setPreviewCallback((data, camera) -> handlePreviewFrame(data, camera));
        // The preview size listener is added only if it was set before the surface became ready.
        if (previewSizeCallback != null) {
            cameraDevice.addPreviewSizeListener(previewSizeCallback);
        }
        cameraDevice.requestOpen(previewWidth, previewHeight);
        cameraDevice.requestStart();
        // onCameraOpened is posted right after the open and start requests, not after a confirmed
        // open.
        if (cameraOpenListener != null) {
            mainHandler.post(() -> cameraOpenListener.onCameraOpened());
        }

        cameraStarted = true;
    }

    public void setCameraOpenListener(CameraOpenListener listener) {
        cameraOpenListener = listener;
    }

    public void setPreviewSizeCallback(CameraDevice.PreviewSizeListener listener) {
        previewSizeCallback = listener;
    }

    public void clearPreviewSizeCallback() {
        previewSizeCallback = null;
    }

    private void handlePreviewFrame(byte[] data, Camera camera) {
        // Frames are skipped unless the device reports started; the last argument is true for the
        // back camera.
        if (cameraDevice.isStarted()) {
            try {
                Camera.Size size = cameraDevice.getPreviewSize();
                // 喂数据
                CameraFramePipeline.getInstance().writeData(data,
                        size.width, size.height, cameraDevice.getFacing() == Camera.CameraInfo.CAMERA_FACING_BACK);
            } catch (Throwable e) {
                // Any failure while writing the frame is printed and swallowed, so it does not
                // escape the preview callback.
                e.printStackTrace();
            }
        }
    }

    public boolean isCameraStarted() {
        return cameraStarted;
    }

    public interface PlayFinishListener {
        void onFinish();
    }
}

/*
 * Hosts the camera preview and a focus ring, sizes itself to keep the camera preview's aspect
 * ratio, and turns pinches into zoom steps and single taps into focus requests.
 * setUpRenderCameraView creates the preview child, the ring and both gesture detectors, and has to
 * run before the other calls. setPreviewSize stores the preview size that onMeasure scales
 * against. A tap starts a focus whose callback holds off zooming until the result arrives.
 * showPkPlaceholder and exitPkMode switch a shared render type that turns off the custom sizing
 * and the gestures while PK preview runs.
 */
package com.ali.android.record.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ali.android.R;
import com.ali.android.record.RecordLogger;
import com.garbeto.media.facade.record.RenderCameraView;
import com.garbeto.media.nier.camera.FocusMode;
import com.garbeto.media.video.BaseRenderer;
import com.calbenor.base.util.MainThreadUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.SpUtil;

/**
 * 魔法相机View
 */
public class MagicCameraView extends FrameLayout {
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    private RenderCameraView cameraView;

    /**
     * Set while a tap-to-focus is running; pinch zoom is ignored until the camera reports a focus
     * result.
     */
    private boolean focusing;
    /**
     * Shared by every instance; each pinch event moves the zoom by exactly this amount, whatever
     * the size of the gesture.
     */
    public static int zoomStep = 1; // 变焦每次调节的步长

    /**
     * Starts at -1 so the first valid preview size always counts as a ratio change and triggers a
     * layout.
     */
    private float lastAspectRatio = -1;

    /**
     * Guards the one-time write of the measured size to SpUtil.
     */
    private boolean sizeReported;
    // camera preview size
    private int previewWidth = -1;
    /**
     * -1 in either field means the preview size is unknown, and onMeasure then falls back to
     * default measuring.
     */
    private int previewHeight = -1;

    private FocusPieView focusView;

    /**
     * Only NORMAL gets aspect-fit measuring; PK also swallows touches.
     */
    private BaseRenderer.RenderType renderType = BaseRenderer.RenderType.NORMAL;

    public MagicCameraView(Context context) {
        this(context, null);
    }

    public MagicCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicCameraView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置相机预览尺寸
     *
     * @param previewWidth  预览宽度
     * @param previewHeight 预览高度
     */
    public void setPreviewSize(int previewWidth, int previewHeight) {
        // Zero or negative sizes are ignored and the previous size is kept. A layout is requested
        // only when the width/height ratio changes in NORMAL mode: 1280x720 followed by 1920x1080
        // both give 1.78, so the second call only stores the numbers.
        if (previewWidth > 0 && previewHeight > 0) {
            float currentAspectRatio = (float) previewWidth / previewHeight;
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            if (lastAspectRatio != currentAspectRatio && renderType == BaseRenderer.RenderType.NORMAL) {
                lastAspectRatio = currentAspectRatio;
                RecordLogger.debug("update camera view size to %dX%d", previewWidth, previewHeight);
                MainThreadUtils.post(this::requestLayout);
            }
        }
    }

    /**
     * 初始化相机
     */
    public void setUpRenderCameraView(int cameraFacing) {
        // Must run before touch handling, setBeautyLevel, PK or focus calls, because they use the
        // camera view and detectors without null checks. The focus ring is 60dp square and centred
        // until a tap moves it.
        cameraView = new RenderCameraView(getContext(), cameraFacing);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        addView(cameraView, params);

        focusView = new FocusPieView(getContext());
        FrameLayout.LayoutParams focusParams = new FrameLayout.LayoutParams(
                ScreenUtils.dpToPx(60.0F), ScreenUtils.dpToPx(60.0F));
        focusParams.gravity = Gravity.CENTER;
        addView(focusView, focusParams);

        tapDetector = new GestureDetector(getContext(), new FocusTapListener());
        scaleDetector = new ScaleGestureDetector(getContext(), new PinchZoomListener());
    }

    public void setBeautyLevel(int level) {
        // Level 0 turns beauty off with all three values at 0. Level 1 gives 0.32, 0.2, 0.2 and
        // level 2 gives 0.32, 0.4, 0.4, so the first value only grows from level 3 (0.48).
        cameraView.setBeautyColor(level == 1 ? 0.32f : 0.16f * level, 0.2f * level, 0.2f * level);
        cameraView.setBeauty(level > 0);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // In PK mode every touch is consumed without zoom or focus.
        if (renderType == BaseRenderer.RenderType.PK) {
            return true;
        }
        // Both detectors see every event, but only the scale detector's result decides whether the
        // event counts as handled.
        boolean scaled = scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return scaled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (renderType != BaseRenderer.RenderType.NORMAL) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (previewWidth == -1 || previewHeight == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Fits the preview ratio: when the screen is relatively taller than the preview, height
        // follows the spec and width is scaled; otherwise width follows and height is scaled.
        // Example: preview 720x1280 on a 1080x2340 screen gives 2.17 >= 1.78, so with a 2340
        // height spec the ratio is 1280/2340 and the width becomes about 1316, wider than the
        // screen.
        if ((float) ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth() >= (float) previewHeight / previewWidth) {
            int heightSize = getDefaultSize(previewHeight, heightMeasureSpec);
            float ratio = (float) previewHeight / heightSize;
            int newWidthSize = (int) (previewWidth / ratio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(newWidthSize, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            int widthSize = getDefaultSize(previewWidth, widthMeasureSpec);
            float ratio = (float) previewWidth / widthSize;
            int newHeightSize = (int) (previewHeight / ratio);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newHeightSize, MeasureSpec.EXACTLY));
        }
        // Stores only the first size measured in NORMAL mode with a known preview; later
        // measurements are not saved.
        if (!sizeReported) {
            SpUtil.putInt("preview_view_width", getMeasuredWidth());
            SpUtil.putInt("preview_view_height", getMeasuredHeight());
            sizeReported = true;
        }
    }

    public void showPkPlaceholder(int width, int height) {
        // Switching to PK makes onMeasure use default measuring and onTouchEvent swallow touches
        // until exitPkMode.
        renderType = BaseRenderer.RenderType.PK;
        cameraView.startPkPreview(width,
                height,
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.ugc_duet_placeholder));
    }

    /**
     * 结束PK预览，恢复普通预览
     */
    public void exitPkMode() {
        renderType = BaseRenderer.RenderType.NORMAL;
        cameraView.startNormalPreview();
    }

    /**
     * 设置PK视频数据源
     */
    public void setDataSource(String url) {
        // Null or empty URLs are ignored.
        if (!TextUtils.isEmpty(url)) {
            cameraView.setPKDataSource(url);
        }
    }

    /**
     * 点击对焦
     */
    public class FocusTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The ring moves to the raw tap point, while the camera gets a 0..1 position: half the
            // difference between view and screen size is added before dividing. Example: view 1316
            // wide, screen 1080, tap at 540 gives (540 + 118) / 1316 = 0.5. The half-difference
            // uses integer division.
            focusView.focusAt(e.getX(), e.getY());

            int viewWidth = ((ViewGroup) focusView.getParent()).getWidth();
            int viewHeight = ((ViewGroup) focusView.getParent()).getHeight();
            cameraView.focusAt((e.getX() + (viewWidth - ScreenUtils.getScreenWidth()) / 2) / viewWidth,
                    (e.getY() + (viewHeight - ScreenUtils.getScreenHeight()) / 2) / viewHeight,
                    new FocusCallback());
            return super.onSingleTapConfirmed(e);
        }
    }

    public RenderCameraView getRenderCameraView() {
        return cameraView;
    }

    private class FocusCallback implements FocusMode.FocusCallback {

        @Override
        public void onFocusStart() {
            // Shows the ring and animates it for 1000 ms, and blocks zoom until onFocusResult
            // clears the flag, whether or not focus succeeded.
            focusView.setFocusImage(true);
            focusing = true;
            focusView.setVisibility(VISIBLE);
            focusView.playFocusAnimation(1000L);
            requestLayout();
        }

        @Override
        public void onFocusResult(boolean success) {
            focusing = false;
        }
    }

    private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning true while focusing consumes the scale change so it does not build up for
            // later.
            if (focusing) {
                return true;
            }
            if (cameraView == null) {
                return false;
            }
            if (cameraView.getZoom() == null
                    || !cameraView.getZoom().isEnabled()) {
                return false;
            }
            // Only the direction of the scale factor matters here. A factor of exactly 1 returns
            // false, so the detector keeps accumulating movement, and so do a null camera view or
            // missing or disabled zoom.
            int zoom = cameraView.getZoom().getValue();
            if (detector.getScaleFactor() > 1) {
                cameraView.setZoom(zoom + zoomStep);
                return true;
            } else if (detector.getScaleFactor() < 1) {
                cameraView.setZoom(zoom - zoomStep);
                return true;
            }
            return false;
        }
    }

}

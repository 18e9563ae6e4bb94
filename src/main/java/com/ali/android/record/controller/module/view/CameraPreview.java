/*
 * Builds the camera render view, sizes it inside a ConstraintLayout container, and turns fling and
 * double-tap gestures into BeautyListener calls. The constructor creates the view but does not add
 * it. attachCameraView inserts it at index 0 and detachCameraView takes it out. For res type 3
 * material the view is sized from the origin video dimensions, falling back to an encode preset
 * when they are zero.
 */
package com.ali.android.record.controller.module.view;

import android.support.constraint.ConstraintLayout.LayoutParams;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ali.android.record.controller.listener.BeautyListener;
import com.ali.android.record.nier.model.Origin;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.widget.MagicCameraView;
import com.ali.android.record.utils.VideoQualityPresets;
import com.ali.android.record.utils.VideoTypeUtil;
import com.garbeto.media.nier.util.VideoSizeUtils;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.SpUtil;

public class CameraPreview {

    /**
     * Created once in the constructor and reused across attach and detach.
     */
    private MagicCameraView cameraView;
    private ViewGroup container;
    private Video videoMaterial;
    private BeautyListener listener;

    /**
     * touchListener and gestureDetector are field initializers, so they already exist when this
     * body runs and the listener can be set here.
     */
    public CameraPreview(ViewGroup container, Video videoMaterial) {
        this.container = container;
        this.videoMaterial = videoMaterial;
        cameraView = createCameraView();
        cameraView.setOnTouchListener(touchListener);
    }

    public MagicCameraView getCameraView() {
        return cameraView;
    }

    public void setListener(BeautyListener listener) {
        this.listener = listener;
    }

    private MagicCameraView createCameraView() {
        MagicCameraView cameraView = new MagicCameraView(AppContext.getAppContext());
        // 根据上次使用的摄像头选择要开启的摄像头
        int cameraId = SpUtil.getInt("pre_key_last_camera", 1) == 1 ? 0 : 1;
        // cameraId is 0 when the stored value is 1, which is also the default, and 1 for any other
        // stored value.
        cameraView.setUpRenderCameraView(cameraId);
        // The placeholder is shown only when origin data exists; otherwise pk mode is exited, even
        // for res type 3.
        if (VideoTypeUtil.isResType3(videoMaterial) && videoMaterial.getOrigin() != null) {
            // 宽高为 0 时使用默认编码尺寸
            int[] sizes = computePreviewSize(videoMaterial.getOrigin().getWidth(),
                    videoMaterial.getOrigin().getHeight());
            // 显示预览视图
            cameraView.showPkPlaceholder(sizes[0], sizes[1]);
        } else {
            cameraView.exitPkMode();
        }
        return cameraView;
    }

    /**
     * Uses the stored preview width and height when both are saved; -1 for either makes the view
     * fill the container. For res type 3 the layout is then replaced by updateLayoutSize. Index 0
     * places the view beneath the container's other children.
     */
    public void attachCameraView() {
        int width = SpUtil.getInt("preview_view_width", -1);
        int height = SpUtil.getInt("preview_view_height", -1);

        LayoutParams layoutParams;
        if (width != -1 && height != -1) {
            layoutParams =  new LayoutParams(width, height);
            // Constraining all four sides to the parent centres the fixed-size view.
            layoutParams.topToTop = 0;
            layoutParams.bottomToBottom = 0;
            layoutParams.startToStart = 0;
            layoutParams.endToEnd = 0;
            layoutParams.horizontalWeight = 1.0F;
        } else {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        cameraView.setLayoutParams(layoutParams);
        if (VideoTypeUtil.isResType3(videoMaterial)) {
            updateLayoutSize();
        }
        container.addView(cameraView, 0);
    }

    public void detachCameraView() {
        // Checks membership first, so a second detach does nothing.
        if (container.indexOfChild(cameraView) != -1) {
            container.removeView(cameraView);
        }
    }

    public void resetLayoutParams() {
        // Relies on the camera view being child 0, where attachCameraView inserts it; any other
        // view type there makes this cast fail.
        MagicCameraView cameraView = (MagicCameraView) container.getChildAt(0);
        cameraView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 按原始视频尺寸调整预览视图的布局
     */
    public void updateLayoutSize() {
        Origin origin = videoMaterial.getOrigin();
        if (origin != null) {
            // 获取屏幕宽高
            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getScreenHeight();

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // Width is the full screen width; only the height comes from the size aligned to the
            // screen, and the view is pinned 60dp from the top.
            int[] sizes = computePreviewSize(origin.getWidth(), origin.getHeight());
            int[] previewSize = VideoSizeUtils.computeAlignedSize(screenWidth, screenHeight, sizes[0], sizes[1]);
            params.height = previewSize[1];
            params.width = ScreenUtils.getScreenWidth();

            params.topMargin = ScreenUtils.dpToPx(60);
            params.topToTop = 0;
            cameraView.setLayoutParams(params);
        }
    }

    /**
     * 设置视频资源
     */
    public void setDataSource(String path) {
        cameraView.setDataSource(path);
    }

    /**
     * Returns {width, height}, replacing both with the selected encode preset when either one is
     * zero. Example: 0 by 1280 becomes the preset's width and height, while 720 by 1280 is
     * returned as is.
     */
    private int[] computePreviewSize(int width, int height) {
        int[] sizes = new int[2];
        if (width == 0 || height == 0) {
            VideoQualityPresets.EncodeParams encodeParams = VideoQualityPresets.selectPreset();
            width = encodeParams.getWidth();
            height = encodeParams.getHeight();
        }
        sizes[0] = width;
        sizes[1] = height;
        return sizes;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch goes to the detector, and its result tells the view whether the event
            // was consumed.
            return gestureDetector.onTouchEvent(event);
        }
    };

    private GestureDetector gestureDetector = new GestureDetector(AppContext.getAppContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only mostly horizontal flings count: the absolute dx must be at least twice the
            // absolute dy and beyond 120 px. Example: dx 200 with dy 50 passes (200 >= 100) and
            // calls onLevelChanged(-1). dx -150 with dy 0 calls onLevelChanged(1). dx 100 does
            // nothing.
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            if (Math.abs(diffX) >= Math.abs(diffY) * 2) {
                if (diffX > 120.0F && Math.abs(velocityX) > 0.0F) {
                    if (listener != null) {
                        listener.onLevelChanged(-1);
                    }
                } else if (diffX < -120.0F && Math.abs(velocityX) > 0.0F) {
                    if (listener != null) {
                        listener.onLevelChanged(1);
                    }
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap calls onOpen on the listener when one is set.
            if (listener != null) {
                listener.onOpen();
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }
    });
}

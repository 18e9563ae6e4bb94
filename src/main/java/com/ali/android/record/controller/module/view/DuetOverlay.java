/*
 * Manages a tappable layer over the duet video half of the preview, and a play icon shown while
 * that video is paused. show must run first: it records the container and creates overlayLayout,
 * which showPlayIcon, hidePlayIcon and hide all need. Tapping the layer toggles duet playback
 * through MagicCameraController. pause and resume act only for res type 3 material.
 */
package com.ali.android.record.controller.module.view;

import android.support.constraint.ConstraintLayout.LayoutParams;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.helper2.MagicCameraController;
import com.ali.android.record.controller.listener.ReadyListener;
import com.ali.android.record.controller.capture.ui.helper.VideoProbe;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.ScreenUtils;

public class DuetOverlay {

    private ViewGroup container;
    private FrameLayout overlayLayout;
    private ImageView playIcon;
    private Video videoMaterial;
    private MagicCameraController microRecordHelper;

    public DuetOverlay(Video videoMaterial, MagicCameraController microRecordHelper) {
        this.videoMaterial = videoMaterial;
        this.microRecordHelper = microRecordHelper;
    }

    /**
     * 绘制合拍视频的可点击浮层
     */
    public void show(ViewGroup container, String path) {
        if (container != null) {
            this.container = container;
            // Height comes from the probed preview size of the duet video, or half the screen
            // height when no size is available.
            int[] previewSize = new VideoProbe(path).getPreviewSize();
            // 可点击层宽度为屏幕的一半
            overlayLayout = new FrameLayout(container.getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int videoHeight = previewSize != null && previewSize.length > 0 ? previewSize[1] : ScreenUtils.getScreenHeight() / 2;
            params.height = videoHeight;
            // Half the screen wide, constrained to the top right and offset by the 60dp dimen.
            params.width = ScreenUtils.getScreenWidth() / 2;
            params.topMargin = container.getResources().getDimensionPixelOffset(R.dimen.general_size_60dp);
            params.topToTop = 0;
            params.rightToRight = 0;
            // Index 1 puts the layer directly above child 0 of the container.
            this.container.addView(overlayLayout, 1, params);
            overlayLayout.setOnClickListener(v -> {
                clickHandler.onDone();
            });
        }
    }

    /**
     * 绘制视频暂停时的播放图标浮层
     */
    public void showPlayIcon() {
        if (VideoTypeUtil.isResType3(videoMaterial)) {
            // One ImageView is created and kept for reuse across pauses.
            if (playIcon == null) {
                playIcon = new ImageView(AppContext.getAppContext());
                playIcon.setImageResource(R.drawable.ugc_icon_duet_play);
            }
            // removeAllViews empties the icon's whole current parent, so the icon can be added
            // again without already having a parent.
            if (playIcon.getParent() != null) {
                ((ViewGroup) playIcon.getParent()).removeAllViews();
            }
            // Nothing is added before show has created the layer.
            if (overlayLayout != null && overlayLayout.indexOfChild(playIcon) == -1) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                overlayLayout.addView(playIcon, params);
            }
        }
    }

    public void hide() {
        // overlayLayout becomes null, so show must run again before the icon can reappear;
        // playIcon itself is kept.
        if (container != null && overlayLayout != null && container.indexOfChild(overlayLayout) != -1) {
            overlayLayout.removeView(playIcon);
            container.removeView(overlayLayout);
            overlayLayout = null;
        }
    }

    public void pause() {
        // Pausing here hides the icon, whereas a tap that pauses shows it.
        if (microRecordHelper != null && VideoTypeUtil.isResType3(videoMaterial)) {
            hidePlayIcon();
            microRecordHelper.pauseDuet();
        }
    }

    public void resume() {
        if (microRecordHelper != null && VideoTypeUtil.isResType3(videoMaterial)) {
            microRecordHelper.resumeDuet();
        }
    }

    private void hidePlayIcon() {
        if (overlayLayout != null && overlayLayout.indexOfChild(playIcon) != -1) {
            overlayLayout.removeView(playIcon);
        }
    }

    /**
     * 画中画点击事件处理器
     */
    private ReadyListener clickHandler = () -> {
        // Toggles on the current duet state: a playing video is paused and the icon shown,
        // otherwise playback resumes and the icon is removed.
        if (microRecordHelper.isDuetPlaying()) {
            microRecordHelper.pauseDuet();
            // 显示播放图标
            showPlayIcon();
        } else {
            microRecordHelper.resumeDuet();
            hidePlayIcon();
        }
    };
}

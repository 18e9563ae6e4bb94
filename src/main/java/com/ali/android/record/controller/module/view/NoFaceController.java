/*
 * Shows two hint overlays on the container: a no-face hint driven by face detection results, and a
 * magic hint taken from the video's magic data. Adding and removing the views goes through
 * AppContext.postToMain. For res type 3 material the hints are sized from previewSize, which
 * computePreviewSize must fill first. The magic hint is removed after 5 seconds by hideHintTask.
 */
package com.ali.android.record.controller.module.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.widget.NofaceView;
import com.ali.android.record.utils.VideoTypeUtil;
import com.garbeto.media.nier.util.VideoSizeUtils;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.ViewUtils;

/**
 * 无脸提示控制器，负责检测未检测到人脸时的提示展示与隐藏
 */
public class NoFaceController {

    private ViewGroup container;
    private Video videoMaterial;
    private NofaceView noFaceView;
    /**
     * Counts calls without a face; it is never reset.
     */
    private int frameCount;
    /**
     * Aligned size of the duet video; it stays null unless computePreviewSize ran for res type 3
     * material with duet data.
     */
    private int[] previewSize;
    private NofaceView magicHintView;
    /**
     * Stops showMagicHintIfNeeded from showing the hint again until reset clears it.
     */
    private boolean isHintShown;

    public NoFaceController(Video videoMaterial, ViewGroup container) {
        this.videoMaterial = videoMaterial;
        this.container = container;
    }

    /**
     * 计算合拍视频的预览视图大小
     */
    public void computePreviewSize() {
        if (VideoTypeUtil.isResType3(videoMaterial) && videoMaterial.getDuet() != null) {
            String videoPath = videoMaterial.getDuet().getVideoPath();
            MediaInfo info = new MediaInfo(videoPath, false);
            int duetVideoWidth = info.getWidth();
            int duetVideoHeight = info.getHeight();
            // Scales the duet video size against the full screen, the same size the duet hint
            // views are built from.
            previewSize = VideoSizeUtils.computeAlignedSize(
                    ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), duetVideoWidth, duetVideoHeight);
        }
    }

    /**
     * 处理检测到人脸的回调，根据是否检测到人脸显示或隐藏无脸提示
     * @param isContainsFace 是否检测到人脸
     */
    public void onFaceDetected(boolean isContainsFace) {
        if (isContainsFace) {
            // A detected face removes the no-face hint when it is attached.
            if (container.indexOfChild(noFaceView) != -1) {
                AppContext.postToMain(() -> {
                    container.removeView(noFaceView);
                });
            }
        } else {
            frameCount++;
            // Every 60th faceless call may show the hint, but the stored detect_magic_face flag is
            // set after the first show, so later calls skip it while that flag stays true.
            // Example: calls 1 to 59 do nothing, and call 60 shows the hint.
            if (frameCount % 60 == 0 && !SpUtil.getBoolean("detect_magic_face", false)) {
                showNoFaceHint(container.getContext().getString(R.string.record_magic_no_face));
                SpUtil.putBoolean("detect_magic_face", true);
            }
        }
    }

    private void showNoFaceHint(String hint) {
        AppContext.postToMain(() -> {
            // A new view is built each time the hint is not attached; an earlier removed view is
            // not reused.
            if (container.indexOfChild(noFaceView) == -1) {
                noFaceView = new NofaceView(container.getContext());
                if (videoMaterial != null && VideoTypeUtil.isResType3(videoMaterial)) {
                    // 设置视图尺寸和提示
                    if (previewSize != null) {
                        // In duet mode the hint is half the aligned width and the aligned height
                        // plus the 60dp dimen. Example: a previewSize of 1080 by 960 gives a width
                        // of 540 and a height of 960 plus that offset. Without previewSize the
                        // view is still added, but with no size or hint set.
                        noFaceView.setSize(previewSize[0] / 2, previewSize[1] + container.getContext().getResources().getDimensionPixelOffset(R.dimen.general_size_60dp));
                        // The second argument is 2 here and 1 for the magic hint.
                        noFaceView.addNoFaceHint(videoMaterial.getResType(), 2, hint);
                    }
                } else {
                    noFaceView.setSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                    noFaceView.addNoFaceHint(videoMaterial.getResType(), 2, hint);
                }
                container.addView(noFaceView);
            }
        });
    }

    /**
     * 显示魔法提示信息
     */
    private void showMagicHint(String hint) {
        AppContext.postToMain(() -> {
            if (container.indexOfChild(magicHintView) == -1) {
                magicHintView = new NofaceView(container.getContext());
                if (videoMaterial != null && VideoTypeUtil.isResType3(videoMaterial)) {
                    if (previewSize != null) {
                        magicHintView.setSize(previewSize[0] / 2, previewSize[1] + container.getContext().getResources().getDimensionPixelOffset(R.dimen.general_size_60dp));
                        magicHintView.addNoFaceHint(videoMaterial.getResType(), 1, hint);
                    }
                } else {
                    magicHintView.setSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                    magicHintView.addNoFaceHint(videoMaterial.getResType(), 1, hint);
                }
                container.addView(magicHintView);
            }
        });
    }

    /**
     * 显示魔法提示信息，5秒之后自动消失
     */
    public void showMagicHintIfNeeded() {
        AppContext.postToMain(() -> {
            // Needs a non-empty magic hint, and shows it only once per reset.
            if (videoMaterial.getMagic() != null && !TextUtils.isEmpty(videoMaterial.getMagic().getHint()) && !isHintShown) {
                showMagicHint(videoMaterial.getMagic().getHint());
                isHintShown = true;
                // Removing any pending task first leaves a single hide queued, 5000 ms after this
                // runs.
                AppContext.removeFromMain(hideHintTask);
                AppContext.postToMainDelayed(hideHintTask, 5000L);
            }
        });
    }

    /**
     * The view fields, frameCount and the stored no-face flag are left as they are.
     */
    public void reset() {
        // 重置 isHintShown 标志位，并移除当前的提示视图
        isHintShown = false;
        if (container.indexOfChild(magicHintView) != -1) {
            AppContext.postToMain(() -> {
                container.removeView(magicHintView);
            });
        }
        if (container.indexOfChild(noFaceView) != -1) {
            AppContext.postToMain(() -> {
                container.removeView(noFaceView);
            });
        }
    }

    public void cancelHide() {
        // Stops the pending automatic hide, leaving the magic hint on screen.
        AppContext.removeFromMain(hideHintTask);
    }

    public void scheduleHide() {
        // Runs the hide on the main thread right away instead of after 5 seconds, dropping the
        // delayed one.
        AppContext.removeFromMain(hideHintTask);
        AppContext.postToMain(hideHintTask);
    }

    /**
     * 设置无脸提示/魔法提示视图的可见性
     * @param visibility visibility
     */
    public void setViewsAlpha(int visibility) {
        // Passes the value to setVisibility for both hint views, so it takes a View visibility
        // constant, not an alpha.
        ViewUtils.setVisibility((View) magicHintView, visibility);
        ViewUtils.setVisibility((View) noFaceView, visibility);
    }

    /**
     * 移除魔法提示视图的任务
     */
    private Runnable hideHintTask = new Runnable() {
        @Override
        public void run() {
            // Only removes the view; magicHintView keeps its reference, so a later reset finds it
            // detached.
            if (container != null && magicHintView != null) {
                container.removeView(magicHintView);
            }
        }
    };
}

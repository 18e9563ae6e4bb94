/*
 * Sizes a photo or video view so it fits inside a box while keeping its aspect ratio, using
 * computeFittedSize for both layout types. The ConstraintLayout variant fits the media to the
 * screen and places it with top and left margins. The FrameLayout variant fits the media to a
 * caller-given box and centers it by gravity.
 */
package com.ali.android.record.utils;

import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.calbenor.base.util.ScreenUtils;

/** 相片和视频显示容器的尺寸布局 */
public class PreviewLayoutUtils {

    /**
     * Ratios are height over width. When the box is relatively taller, the width fills the box;
     * otherwise the height does. For example, 1080x1920 media in a 1080x2340 box gives 1.778 <
     * 2.167, so the result is 1080 x (int)(1080*1.778) = 1920. With mediaW 0, float division gives
     * an infinite ratio and a width of 0 instead of throwing.
     */
    private static int[] computeFittedSize(int mediaW, int mediaH, int boxW, int boxH) {

        float mediaRatio = (float) mediaH / mediaW;
        float boxRatio = (float) boxH / boxW;

        int width;
        int height;
        if (boxRatio >= mediaRatio) {
            width = boxW;
            height = (int) (boxW * mediaRatio);
        } else {
            height = boxH;
            width = (int) (boxH / mediaRatio);
        }
        return new int[] {width, height};
    }

    public static ConstraintLayout.LayoutParams createCenteredConstraintParams(int mediaW, int mediaH) {

        int[] fitted = computeFittedSize(mediaW, mediaH, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());

        int x = (ScreenUtils.getScreenWidth() - fitted[0]) / 2;
        int y;
        // Landscape or square media is centered within the top 80% of the screen height, while
        // taller media is centered in the full height. For example, 1920x1080 media on a 1080x2340
        // screen fits to 1080x607, so y = (1872 - 607) / 2 = 632.
        if ((float) mediaH / mediaW <= 1) {
            y = (int) ((0.8f * ScreenUtils.getScreenHeight() - fitted[1]) / 2f);
        } else {
            y = (ScreenUtils.getScreenHeight() - fitted[1]) / 2;
        }

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        // The MATCH_PARENT values from the constructor are overwritten with the fitted size. The
        // view is pinned to the parent's top-left corner, with the margins acting as its offset.
        layoutParams.width = fitted[0];
        layoutParams.height = fitted[1];
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topMargin = y;
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftMargin = x;
        return layoutParams;
    }

    public static FrameLayout.LayoutParams createCenteredFrameParams(int mediaW, int mediaH, int boxW, int boxH) {

        int[] fitted = computeFittedSize(mediaW, mediaH, boxW, boxH);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = fitted[0];
        layoutParams.height = fitted[1];
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }
}

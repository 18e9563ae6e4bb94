/*
 * Unlike the fixed-size style, this style's bubble size follows the screen: it is the pixel
 * content width converted back through the system display density. The offsets and the content
 * width are computed the same way as in BubbleFixedConfig.
 */
package com.ali.android.record.bean.bubble;

import android.content.res.Resources;

import com.calbenor.base.util.ScreenUtils;

/**
 * Bubble style whose four offsets add a per-side extra to the base values, and
 * whose content width shrinks by a side padding given in dp.
 */
public class BubblePaddedConfig extends BubbleConfig {
    private int extraTop;
    private int extraLeft;
    private int extraRight;
    private int extraBottom;
    private int sidePadding;

    /**
     * The extras arrive as top, bottom, left, right, which is not the order of the fields.
     */
    public BubblePaddedConfig(int typeId, int iconResId, int previewResId, TextInfo textInfo, int extraTop, int extraBottom, int extraLeft, int extraRight, int sidePadding, boolean enabled) {
        super(typeId, iconResId, previewResId, textInfo);
        this.extraTop = extraTop;
        this.extraLeft = extraLeft;
        this.extraRight = extraRight;
        this.extraBottom = extraBottom;
        this.sidePadding = sidePadding;
        this.enabled = enabled;
    }

    @Override
    public int getTopOffset() {
        return super.getTopOffset() + extraTop;
    }

    @Override
    public int getBottomOffset() {
        return super.getBottomOffset() + extraBottom;
    }

    /**
     * With a content width of 570 px and a density of 3.0, this gives 570 / 3.0 = 190.
     */
    @Override
    public int getBubbleSize() {
        return Math.round(getContentWidth() / Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public int getMinSize() {
        return 40;
    }

    @Override
    public int getLeftOffset() {
        return super.getLeftOffset() + extraLeft;
    }

    @Override
    public int getRightOffset() {
        return super.getRightOffset() + extraRight;
    }

    @Override
    public int getContentWidth() {
        return ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(73.0F) * 2 - ScreenUtils.dpToPx(sidePadding) * 2;
    }
}

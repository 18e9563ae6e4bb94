/*
 * Bubble style whose getBubbleSize and getMinSize return the constants 60 and 40 whatever the
 * screen. Its four offsets add per-side extras to the base values, and its content width shrinks
 * by a side padding given in dp.
 */
package com.ali.android.record.bean.bubble;

import com.calbenor.base.util.ScreenUtils;

public class BubbleFixedConfig extends BubbleConfig {

    private int extraTop;
    private int extraLeft;
    private int extraRight;
    private int extraBottom;
    private int sidePadding;

    /**
     * The extras arrive as top, bottom, left, right, which is not the order of the fields.
     */
    public BubbleFixedConfig(int typeId, int iconResId, int previewResId, TextInfo textInfo, int extraTop, int extraBottom, int extraLeft, int extraRight, int sidePadding, boolean enabled) {
        super(typeId, iconResId, previewResId, textInfo);
        this.extraTop = extraTop;
        this.extraLeft = extraLeft;
        this.extraRight = extraRight;
        this.extraBottom = extraBottom;
        this.sidePadding = sidePadding;
        this.enabled = enabled;
    }

    /**
     * Short form: the four extras stay 0, so all four offsets equal the base ones.
     */
    public BubbleFixedConfig(int typeId, int iconResId, int previewResId, TextInfo textInfo, int sidePadding, boolean enabled) {
        super(typeId, iconResId, previewResId, textInfo);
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

    @Override
    public int getBubbleSize() {
        return 60;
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

    /**
     * If dpToPx(73) gives 219 and dpToPx(12) gives 36, a 1080 px wide screen with sidePadding 12
     * yields 1080 - 438 - 72 = 570.
     */
    @Override
    public int getContentWidth() {
        return ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(73.0F) * 2 - ScreenUtils.dpToPx(sidePadding) * 2;
    }
}

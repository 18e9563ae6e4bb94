/*
 * Bubble style that keeps every BubbleConfig default except content width: screen width minus 73
 * dp per side and a further 24 dp.
 */
package com.ali.android.record.bean.bubble;

import com.calbenor.base.util.ScreenUtils;

public class BubbleSimpleConfig extends BubbleConfig {
    public BubbleSimpleConfig(int typeId, int iconResId, int previewResId, TextInfo textInfo) {
        super(typeId, iconResId, previewResId, textInfo);
    }

    @Override
    public int getContentWidth() {
        return ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(73.0F) * 2 - ScreenUtils.dpToPx(24.0F);
    }
}

/*
 * Stores a sticker image path and an int scale type, and builds a ScreenStickerFilter from them.
 * It keeps BaseEffect's trigger mask and reports category 1.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.IFilter;
import com.uc.falcon.graphics.filter.ScreenStickerFilter;

/**
 *  屏幕贴纸
 */

public class ScreenStickerEffect extends BaseEffect {
    /**
     * The int is passed through as given, with no range check, and is 0 when setScaleType is never
     * called.
     */
    private int scaleType;
    private String stickerPath;

    public ScreenStickerEffect(FalconContext context, String sticker) {
        super(context, sticker, "screenSticker");
    }

    public ScreenStickerEffect setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath;
        return this;
    }

    public ScreenStickerEffect setScaleType(int type) {
        this.scaleType = type;
        return this;
    }

    @Override
    public IFilter build() {
        return new ScreenStickerFilter(context, stickerPath).setScaleType(scaleType);
    }

    @Override
    public long getCategory() {
        return 1L;
    }
}

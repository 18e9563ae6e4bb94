/*
 * Parses into an effect that reuses the "faceMask" type name and builds a SwapFaceFilter with no
 * settings. Trigger mask and category are both 1.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.IFilter;
import com.uc.falcon.graphics.filter.SwapFaceFilter;

/**
 *  换脸滤镜解析结果类型
 */

public class SwapFaceEffect extends BaseEffect {
    private boolean enabled = false;

    public SwapFaceEffect(FalconContext context, String sticker) {
        super(context, sticker, "faceMask");
    }

    @Override
    public IFilter build() {
        return new SwapFaceFilter(context);
    }

    @Override
    public long getTriggerMask() {
        return 1L;
    }

    @Override
    public long getCategory() {
        return 1L;
    }
}

/*
 * Parses into an effect of type "facePoint" with no settings of its own. Build makes a
 * FacePointFilter on the shared context, and trigger mask and category are both 1.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.FacePointFilter;
import com.uc.falcon.graphics.filter.IFilter;

/**
 * 脸部关键点滤镜解析结果类型
 */

public class FacePointEffect extends BaseEffect {
    public FacePointEffect(FalconContext context, String sticker) {
        super(context, sticker, "facePoint");
    }

    @Override
    public long getTriggerMask() {
        return 1L;
    }

    @Override
    public long getCategory() {
        return 1L;
    }

    @Override
    public IFilter build() {
        return new FacePointFilter(context);
    }
}

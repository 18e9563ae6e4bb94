/*
 * Parses into an effect of type "facePoint" that builds an AreaFilter on the shared context and
 * reports category 1.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.AreaFilter;
import com.uc.falcon.graphics.filter.IFilter;

/**
 * 区域滤镜解析结果类型
 */

public class AreaEffect extends BaseEffect {
    public AreaEffect(FalconContext context, String sticker) {
        super(context, sticker, "facePoint");
    }

    @Override
    public long getTriggerMask() {
        // 1048576 is 0x100000, the same bit that ParticleEffect sets for hand-anchored particles.
        return 1048576L;
    }

    @Override
    public long getCategory() {
        return 1L;
    }

    @Override
    public IFilter build() {
        return new AreaFilter(context);
    }
}

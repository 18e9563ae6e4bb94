/*
 * Stores a lookup-table path and an intensity and passes both to a LookupFilter when built. Unlike
 * most effects here, it keeps BaseEffect's trigger mask.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.IFilter;
import com.uc.falcon.graphics.filter.LookupFilter;

/**
 * 查找表滤镜解析结果类型
 */

public class LookupEffect extends BaseEffect {
    private String lookupPath;
    /**
     * This value is used when setIntensity is never called, and the setter does no clamping.
     */
    private float intensity = 0.5f;

    public LookupEffect(FalconContext context, String sticker) {
        super(context, sticker, "lookup");
    }

    public LookupEffect setLookupPath(String lookupPath) {
        this.lookupPath = lookupPath;
        return this;
    }

    public LookupEffect setIntensity(float intensity) {
        this.intensity = intensity;
        return this;
    }

    @Override
    public IFilter build() {
        return new LookupFilter(context, lookupPath, intensity);
    }

    @Override
    public long getCategory() {
        return 1L;
    }
}

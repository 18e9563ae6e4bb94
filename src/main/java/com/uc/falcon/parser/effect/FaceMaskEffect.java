/*
 * Collects a mask path, a vertex array and an index array, and builds one of two filters from
 * them: FullFaceMaskFilter when fullFace was set, else FaceMaskFilter. Both get the same three
 * values in the same order. The setters store the arrays themselves, not copies.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.FaceMaskFilter;
import com.uc.falcon.graphics.filter.FullFaceMaskFilter;
import com.uc.falcon.graphics.filter.IFilter;

/**
 * 脸部遮罩滤镜解析结果类型
 */

public class FaceMaskEffect extends BaseEffect {
    private String maskPath;
    private float[] maskVertices;
    private short[] maskIndices;
    /**
     * Defaults to false, so a mask built without calling setFullFace uses FaceMaskFilter.
     */
    private boolean fullFace = false;

    public FaceMaskEffect(FalconContext context, String sticker) {
        super(context, sticker, "faceMask");
    }

    public FaceMaskEffect setMaskPath(String maskPath) {
        this.maskPath = maskPath;
        return this;
    }

    public FaceMaskEffect setMaskVertices(float[] maskVertices) {
        this.maskVertices = maskVertices;
        return this;
    }

    public FaceMaskEffect setMaskIndices(short[] maskIndices) {
        this.maskIndices = maskIndices;
        return this;
    }

    public FaceMaskEffect setFullFace(boolean fullFace) {
        this.fullFace = fullFace;
        return this;
    }

    @Override
    public IFilter build() {
        // Any field still unset at build time reaches either constructor as null.
        if(fullFace) {
            return new FullFaceMaskFilter(context, maskPath, maskVertices, maskIndices);
        }
        return new FaceMaskFilter(context, maskPath, maskVertices, maskIndices);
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

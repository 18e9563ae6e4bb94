/*
 * Collects a shader path, texture wrap modes, a loop time limit, input texture names and an encode
 * flag, and applies them to a ShaderEffectFilter in build. It inherits a trigger mask of 0, so it
 * adds no detection bits, and it reports category 1.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.IFilter;
import com.uc.falcon.graphics.filter.ShaderEffectFilter;

public class ShaderEffect extends BaseEffect {
    private String shaderPath;
    private int wrapS;
    private int wrapT;
    private int maxTimeLoop;
    private String[] inputTextures;
    /**
     * Defaults to true, unlike the other fields, which start at 0 or null.
     */
    private boolean encodeFlag = true;

    public ShaderEffect(FalconContext context, String name) {
        super(context, name, "effect");
    }

    public ShaderEffect setShaderPath(String shaderPath) {
        this.shaderPath = shaderPath;
        return this;
    }

    public ShaderEffect setWrapS(int wrapS) {
        this.wrapS = wrapS;
        return this;
    }

    public ShaderEffect setInputTextures(String[] inputTextures) {
        this.inputTextures = inputTextures;
        return this;
    }

    public ShaderEffect setWrapT(int wrapT) {
        this.wrapT = wrapT;
        return this;
    }

    public ShaderEffect setEncodeFlag(boolean encodeFlag) {
        this.encodeFlag = encodeFlag;
        return this;
    }

    public ShaderEffect setMaxTimeLoop(int maxTimeLoop) {
        this.maxTimeLoop = maxTimeLoop;
        return this;
    }

    @Override
    public long getCategory() {
        return 1L;
    }

    @Override
    public IFilter build() {
        // Unset wraps and loop limit go to the filter as 0, and unset input textures as null.
        ShaderEffectFilter filter = new ShaderEffectFilter(context, shaderPath);
        filter.setTextureWrap(wrapS, wrapT);
        filter.setMaxTimeLoop(maxTimeLoop);
        filter.setEncodeFlag(encodeFlag);
        filter.setInputTextures(inputTextures);
        return filter;
    }
}

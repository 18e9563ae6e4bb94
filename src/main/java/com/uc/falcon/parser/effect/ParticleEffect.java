/*
 * Builds a 2D ParticleFilter from a particle path and placement settings: anchor type, hand id, x
 * and y offsets and a duration. The anchor and hand id set the trigger mask by the same rules as
 * Particle3DEffect: 0 for screen, 1 for face, and for hand the hand bit plus a shifted index.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.IFilter;
import com.uc.falcon.graphics.filter.ParticleFilter;

/**
 * 粒子滤镜解析结果类型
 */

public class ParticleEffect extends BaseEffect {
    private String particlePath;
    /**
     * Stays 0, the screen value, unless setAnchorType matches a known name.
     */
    private int anchorType = 0;
    private int handId;
    private float offsetX;
    private float offsetY;
    /**
     * Passed on unchanged, and 0 if never set.
     */
    private long duration;

    public ParticleEffect(FalconContext context, String sticker) {
        super(context, sticker, "particle");
    }

    public ParticleEffect setParticlePath(String particlePath) {
        this.particlePath = particlePath;
        return this;
    }

    public ParticleEffect setHandId(int handId) {
        this.handId = handId;
        return this;
    }

    public ParticleEffect setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public ParticleEffect setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public ParticleEffect setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ParticleEffect setAnchorType(String anchorType) {
        // Null or unknown names change nothing.
        if ("screen".equals(anchorType)) {
            this.anchorType = 0;
        } else if ("hand".equals(anchorType)) {
            this.anchorType = 2;
        } else if ("face".equals(anchorType)) {
            this.anchorType = 1;
        }
        return this;
    }

    @Override
    public long getTriggerMask() {
        // For example, handId 2 gives 3 << 16 = 0x30000, so the mask is 0x130000.
        if (anchorType == 2) {
            // hand trigger bit with the hand index in bits 16 and up
            return 0x100000L | (handId + 1 << 16);
        } else if (anchorType == 1) {
            return 1L;
        }
        return 0L;
    }

    @Override
    public long getCategory() {
        return 1L;
    }

    @Override
    public IFilter build() {
        return new ParticleFilter(context, particlePath).setParams(anchorType, handId, offsetX, offsetY, duration);
    }
}

/*
 * Holds the settings of a 3D particle system and turns them into a Particle3DFilter. Two setters
 * map strings to ints: setAnchorType gives 0 for screen, 1 for face and 2 for hand, and
 * setCameraMode gives 0, 1 or 2. The anchor type and hand id also shape the trigger mask, so the
 * mask and the anchor the filter receives come from the same fields.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.IFilter;
import com.uc.falcon.graphics.filter.Particle3DFilter;

/**
 * 3D粒子滤镜解析结果类型
 */

public class Particle3DEffect extends BaseEffect {
    private String particlePath;
    private String material;
    /**
     * Stays 0 (screen) unless setAnchorType sees a known name.
     */
    private int anchorType = 0;
    private int handId;
    private float offsetX;
    private float offsetY;
    private float offsetZ;
    private int cameraMode;
    private long flags;

    public Particle3DEffect(FalconContext context, String sticker) {
        super(context, sticker, "particle3d");
    }

    public Particle3DEffect setParticlePath(String particlePath) {
        this.particlePath = particlePath;
        return this;
    }

    public Particle3DEffect setMaterial(String material) {
        this.material = material;
        return this;
    }

    public Particle3DEffect setHandId(int handId) {
        this.handId = handId;
        return this;
    }

    public Particle3DEffect setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public Particle3DEffect setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public Particle3DEffect setOffsetZ(float offsetZ) {
        this.offsetZ = offsetZ;
        return this;
    }

    public Particle3DEffect setFlags(long flags) {
        this.flags = flags;
        return this;
    }

    public Particle3DEffect setCameraMode(String cameraMode) {
        // A string switch calls hashCode on its argument, so null throws NullPointerException; any
        // other unknown name sets 0.
        switch (cameraMode){
            case "changeCamera":
                this.cameraMode = 1;
                break;

            case "changePosition":
                this.cameraMode = 2;
                break;
            default:
                this.cameraMode = 0;
                break;
        }
        return this;
    }

    public Particle3DEffect setAnchorType(String anchorType) {
        // Null or unknown names leave the current value untouched, since equals is called on the
        // literals.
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
        // For example, handId 0 gives 0x100000 | 0x10000 = 0x110000, and handId 1 gives 0x120000.
        // The + binds tighter than <<, and the shift happens in int before widening to long.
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
        Particle3DFilter particle3DFilter = new Particle3DFilter(context, particlePath);
        particle3DFilter.setMaterial(material);
        particle3DFilter.setParams(anchorType, handId, cameraMode, offsetX, offsetY, offsetZ, flags);
        return particle3DFilter;
    }
}

/*
 * Carries distortion control points and a strength into a FaceDistortionFilter built on demand.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.FaceDistortionFilter;
import com.uc.falcon.graphics.filter.IFilter;

import java.util.ArrayList;

public class FaceDistortionEffect extends BaseEffect {
    float strength = 0;

    private ArrayList<DistortionParam> controlPoints;

    public FaceDistortionEffect(FalconContext context, String name) {
        super(context, name, "Distortion");
    }

    public FaceDistortionEffect setControlPoints(ArrayList<DistortionParam> controlPoints) {
        this.controlPoints = controlPoints;
        return this;
    }

    public FaceDistortionEffect setStrength(float strength) {
        this.strength = strength;
        return this;
    }

    @Override
    public IFilter build() {
        // The list reference is handed over as is, so changes made to the list before build are
        // seen.
        return new FaceDistortionFilter(context, controlPoints, strength);
    }

    @Override
    public long getTriggerMask() {
        return 1L;
    }

    @Override
    public long getCategory() {
        // 262144 is 0x40000, the bit TriggeredGroupEffect.hasSecondaryFlag tests, so a scene
        // holding this effect reports that flag through its ORed category.
        return 262144L;
    }


}

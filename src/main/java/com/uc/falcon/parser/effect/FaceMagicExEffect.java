/*
 * Passes a file path and a list of EffectItem entries to a FaceMagicFilter in build; the trigger
 * mask and category are both 1.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.FaceMagicFilter;
import com.uc.falcon.graphics.filter.IFilter;

import java.util.ArrayList;

public class FaceMagicExEffect extends BaseEffect {
    private String filePath;
    private ArrayList<EffectItem> items;

    public FaceMagicExEffect(FalconContext context, String name) {
        super(context, name, "Distortion");
    }

    public FaceMagicExEffect setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public FaceMagicExEffect setItems(ArrayList<EffectItem> items) {
        this.items = items;
        return this;
    }

    @Override
    public IFilter build() {
        return new FaceMagicFilter(context, filePath, items);
    }

    @Override
    public long getTriggerMask() {
        return 1L;
    }

    @Override
    public long getCategory() {
        // Although its tag matches FaceDistortionEffect, it reports category 1, so it does not set
        // the 0x40000 bit that hasSecondaryFlag reads.
        return 1L;
    }


}

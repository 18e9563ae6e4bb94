/*
 * Builds a DirectionFilter from the context alone; it has no settings, requests trigger bit 1 and
 * reports category 1.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.DirectionFilter;
import com.uc.falcon.graphics.filter.IFilter;

public class DirectionEffect extends BaseEffect {
    public DirectionEffect(FalconContext context, String name) {
        super(context, name, "facedirection");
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
        return new DirectionFilter(context);
    }
}

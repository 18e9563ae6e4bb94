/*
 * Wraps one MorphParams and builds a FaceMagicFilter that carries it. Its category, 262144,
 * differs from the 1 that most effects here return.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.FaceMagicFilter;
import com.uc.falcon.graphics.filter.IFilter;

/**
 *  变形滤镜解析结果类型
 */

public class MorphEffect extends BaseEffect {
    private MorphParams morphBean;

    public MorphEffect(FalconContext context, String sticker) {
        super(context, sticker, "morph");
    }

    /**
     * The bean is stored without a copy, and a null bean reaches the filter as null.
     */
    public MorphEffect setMorphBean(MorphParams morphBean) {
        this.morphBean = morphBean;
        return this;
    }

    @Override
    public long getTriggerMask() {
        return 1L;
    }

    @Override
    public long getCategory() {
        return 262144L;
    }

    @Override
    public IFilter build() {
        return new FaceMagicFilter(context).setMorphBean(morphBean);
    }
}

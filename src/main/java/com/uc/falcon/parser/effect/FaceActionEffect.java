/*
 * Holds an action path, a scale and an optional trigger pair, all set through chained setters, and
 * passes all three to a FaceActionFilter when built. The trigger pair also decides the trigger
 * mask, so the mask and the filter's trigger come from the same object.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.ActionTriggerPair;
import com.uc.falcon.graphics.filter.FaceActionFilter;
import com.uc.falcon.graphics.filter.IFilter;

/**
 * 脸部动作滤镜解析结果类型
 */

public class FaceActionEffect extends BaseEffect {
    private ActionTriggerPair nodeTrigger;

    private String actionPath;
    private float scale;

    public FaceActionEffect(FalconContext context, String sticker) {
        super(context, sticker, "faceAction");
    }

    public FaceActionEffect setActionPath(String actionPath) {
        this.actionPath = actionPath;
        return this;
    }

    public FaceActionEffect setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public FaceActionEffect setNodeTrigger(ActionTriggerPair nodeTrigger) {
        this.nodeTrigger = nodeTrigger;
        return this;
    }

    @Override
    public IFilter build() {
        FaceActionFilter filter = new FaceActionFilter(context, actionPath);
        filter.setNodeTrigger(nodeTrigger);
        filter.setScale(scale);
        return filter;
    }

    @Override
    public long getTriggerMask() {
        // With no trigger set, the mask is 0; otherwise it is the pair's action code, taken as is.
        return nodeTrigger == null ? 0L : nodeTrigger.getActionCode();
    }

    @Override
    public long getCategory() {
        return 1L;
    }
}

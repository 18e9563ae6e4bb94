/*
 * Wraps the single-sticker face filter with an on/off switch. Each event decides, through an
 * optional trigger, whether the sticker shows. glProcess draws only while that switch is on.
 */
package com.uc.falcon.graphics.filter;

import com.uc.falcon.base.FBO;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.ActionTriggerPair;

/**
 * A face sticker shown from its start signal until its stop signal.
 */
public class Face2DActionFilter extends Face2DFilter {
    private ActionTriggerPair trigger;
    private boolean active;

    public Face2DActionFilter(FalconContext context, String path, int pointIndex, int offsetX, int offsetY) {
        super(context, path, pointIndex, offsetX, offsetY);
    }

    /**
     * Overridden only to narrow the return type, so calls can be chained.
     */
    @Override
    public Face2DActionFilter setScale(float scale) {
        super.setScale(scale);
        return this;
    }

    public Face2DActionFilter setNodeTrigger(ActionTriggerPair trigger) {
        this.trigger = trigger;
        return this;
    }

    @Override
    public void onEvent(FalconEvent event) {
        // This is recomputed on every event, and with no trigger the sticker always shows.
        // super.onEvent still runs while the sticker is hidden, so the parent keeps receiving face
        // data.
        active = trigger == null || trigger.isActivated(-1, event);
        super.onEvent(event);
    }

    @Override
    public void glProcess(FBO fbo, int width, int height, int cacheId) {
        if (active) {
            super.glProcess(fbo, width, height, cacheId);
        }
    }
}

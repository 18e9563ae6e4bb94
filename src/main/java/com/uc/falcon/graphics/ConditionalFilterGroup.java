/*
 * Gates a FilterGroup on an ActionTriggerPair: onEvent updates one shared state under index -1
 * before forwarding the event, and glProcess draws only while that state is on.
 */
package com.uc.falcon.graphics;

import com.uc.falcon.base.FBO;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.core.FalconContext;

/**
 * A group drawn only while its triggers have started it and not yet stopped it.
 */
public class ConditionalFilterGroup extends FilterGroup {
    private ActionTriggerPair triggers;
    private boolean active;

    public ConditionalFilterGroup(FalconContext context) {
        super(context);
    }

    public void setTriggers(ActionTriggerPair triggers) {
        this.triggers = triggers;
    }

    @Override
    public void onEvent(FalconEvent event) {
        // With no triggers the group is always on; active starts false, so nothing draws before
        // the first onEvent.
        active = triggers == null || triggers.isActivated(-1, event);
        super.onEvent(event);
    }

    @Override
    public void glProcess(FBO fbo, int width, int height, int cacheId) {
        if (active) {
            super.glProcess(fbo, width, height, cacheId);
        }
    }
}

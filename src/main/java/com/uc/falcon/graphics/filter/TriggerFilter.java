/*
 * Lets a filter carry an optional ActionTriggerPair in a field its subclasses can read;
 * setNodeTrigger stores it and returns this, so configuration calls can be chained.
 */
package com.uc.falcon.graphics.filter;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.ActionTriggerPair;

/**
 * A filter that starts and stops on the signals of its node trigger; without one it is always on.
 */
public abstract class TriggerFilter extends AFilter {
    protected ActionTriggerPair trigger;

    public TriggerFilter(FalconContext context) {
        super(context);
    }

    public TriggerFilter setNodeTrigger(ActionTriggerPair trigger) {
        this.trigger = trigger;
        return this;
    }
}

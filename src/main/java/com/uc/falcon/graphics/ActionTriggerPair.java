/*
 * Keeps an on/off state per face index, switched by two ActionTrigger signals. isActivated applies
 * one frame's event and stores the result; the other methods only query the triggers or the stored
 * state.
 */
package com.uc.falcon.graphics;

import android.util.SparseBooleanArray;

import com.uc.falcon.base.ActionTrigger;
import com.uc.falcon.base.model.FalconEvent;

/**
 * A start signal (primary) and a stop signal (secondary). The state they switch is kept per face
 * index; index -1 stands for any face.
 */
public class ActionTriggerPair {
    private ActionTrigger primary;
    private ActionTrigger secondary;
    private final SparseBooleanArray active = new SparseBooleanArray();

    public void setPrimary(ActionTrigger trigger) {
        this.primary = trigger;
    }

    public void setSecondary(ActionTrigger trigger) {
        this.secondary = trigger;
    }

    /**
     * Union of both triggers' action bitmasks; 0 when neither trigger is set.
     */
    public long getActionCode() {
        long code = 0;
        if (primary != null) {
            code |= primary.getAction().getCode();
        }
        if (secondary != null) {
            code |= secondary.getAction().getCode();
        }
        return code;
    }

    public boolean shouldStart(int index, FalconEvent event) {
        return primary != null && primary.trig(index, event);
    }

    public boolean shouldStop(int index, FalconEvent event) {
        return secondary != null && secondary.trig(index, event);
    }

    /**
     * Applies this event's signals to the state of the index and tells whether it is on.
     */
    public boolean isActivated(int index, FalconEvent event) {
        // While off, only the start signal is tested; while on, only the stop signal. If primary
        // fires on frame 1, index -1 turns on and stays on until a frame where secondary fires.
        boolean on = active.get(index, false);
        if (!on && shouldStart(index, event)) {
            on = true;
        } else if (on && shouldStop(index, event)) {
            on = false;
        }
        active.put(index, on);
        return on;
    }

    /**
     * Reads the stored state without applying this event's signals.
     */
    public boolean isDeactivated(int index, FalconEvent event) {
        return !active.get(index, false);
    }
}

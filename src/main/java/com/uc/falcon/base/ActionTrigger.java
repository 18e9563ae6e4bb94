/*
 * A contract pairing an Action with a test of whether an event triggers it.
 */
package com.uc.falcon.base;

import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.detector.air.Action;

public interface ActionTrigger {
    /**
     * @param index face index, or a negative value for any face
     */
    boolean trig(int index, FalconEvent e);

    Action getAction();
}

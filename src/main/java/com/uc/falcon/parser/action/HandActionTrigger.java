/*
 * Fires when the detected hand action code equals the configured one, or when it differs if invert
 * is set; the face index is ignored.
 */
package com.uc.falcon.parser.action;

import com.uc.falcon.base.ActionTrigger;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.detector.air.Action;

public class HandActionTrigger implements ActionTrigger {
    private int actionCode;
    private boolean invert;

    public HandActionTrigger(int actionCode, boolean invert) {
        this.actionCode = actionCode;
        this.invert = invert;
    }

    @Override
    public boolean trig(int index, FalconEvent e) {
        // A missing result, air or hand block counts as no match, so an inverted trigger is true
        // then.
        boolean b = e.detectResult != null && e.detectResult.air != null && e.detectResult.air.hand != null && (e.detectResult.air.hand.action == actionCode);
        return invert ? !b : b;
    }

    @Override
    public Action getAction() {
        return Action.HandAction;
    }
}

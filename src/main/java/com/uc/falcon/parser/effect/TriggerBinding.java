/*
 * Pairs an ActionTrigger with an EffectOperator built from a name and arguments: the trigger is
 * checked against any face, its action code feeds scene masks, and apply forwards the frame index
 * to the operator.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.base.ActionTrigger;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.parser.effect.operator.EffectOperator;
import com.uc.falcon.parser.effect.operator.Operator;

public class TriggerBinding implements Operator {
    private ActionTrigger trigger;
    private Operator effect;

    public TriggerBinding(ActionTrigger trigger, String name, String[] args) {
        this.trigger = trigger;
        effect = new EffectOperator(name, args);
    }

    public boolean isTriggered(FalconEvent e) {
        // A binding without a trigger is never triggered and contributes code 0.
        return trigger != null && trigger.trig(-1, e);
    }

    public long getActionCode() {
        return trigger == null ? 0 : trigger.getAction().getCode();
    }

    @Override
    public int apply(int curFrameIndex) {
        return effect.apply(curFrameIndex);
    }
}

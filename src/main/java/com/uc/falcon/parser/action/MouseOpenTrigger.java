/*
 * Reports whether the mouth-open signal holds for one bound face or, with a negative index, for
 * any detected face. Mode 0 asks that the mouth be closed and mode 1 that it has just opened, per
 * the change flag.
 */
package com.uc.falcon.parser.action;

import com.uc.falcon.base.ActionTrigger;
import com.uc.falcon.base.model.ActionInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.detector.air.Action;

public class MouseOpenTrigger implements ActionTrigger {
    private int mode;

    public MouseOpenTrigger(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean trig(int index, FalconEvent e) {
        if (e.detectResult == null || e.detectResult.faceCount == 0 || e.detectResult.actions == null) {
            return mode == 0;
        }

        //index < 0 表示是没有绑定脸的
        if (index < 0) {
            for (int i = 0; i < e.detectResult.faceCount; ++i) {
                ActionInfo a = e.detectResult.actions[i];
                //0是动作状态
                if (mode == 0 && !a.isMouseOpen) {
                    return true;
                }
                if (a.isMouseStateChanged) {
                    //1是动作事件
                    if (mode == 1 && a.isMouseOpen) {
                        return true;
                    }
                }
            }
            return false;
        }
        if (e.detectResult.faceCount <= index) {
            return mode == 0;
        }
        ActionInfo a = e.detectResult.actions[index];
        // Unlike the other face triggers, mode 0 here reads the current state rather than the
        // change flag: with isMouseOpen true, no change and mode 0, the result is false.
        return (mode == 0 && !a.isMouseOpen) || (a.isMouseStateChanged && mode == 1 && a.isMouseOpen);
    }

    @Override
    public Action getAction() {
        return Action.MouseOpenSignal;
    }
}

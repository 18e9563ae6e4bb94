/*
 * Reports whether the brow-jump signal holds for one bound face or, with a negative index, for any
 * detected face. Mode 0 tests a resting state and mode 1 a change to brow-jump, which needs the
 * per-face change flag; TriggerBinding calls trig with index -1.
 */
package com.uc.falcon.parser.action;

import com.uc.falcon.base.ActionTrigger;
import com.uc.falcon.base.model.ActionInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.detector.air.Action;

public class BrowJumpTrigger implements ActionTrigger {
    private int mode;

    public BrowJumpTrigger(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean trig(int index, FalconEvent e) {
        // With no faces or no action data, only mode 0 answers true.
        if (e.detectResult == null || e.detectResult.faceCount == 0 || e.detectResult.actions == null) {
            return mode == 0;
        }

        //index < 0 表示是没有绑定脸的
        if (index < 0) {
            for (int i = 0; i < e.detectResult.faceCount; ++i) {
                ActionInfo a = e.detectResult.actions[i];
                //0是动作状态
                if (mode == 0 && !a.isBrowJump) {
                    return true;
                }
                if (a.isBrowJumpStateChanged) {
                    //1是动作事件
                    if (mode == 1 && a.isBrowJump) {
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
        // For a bound face in mode 0, the result is false only when the flag changed and
        // isBrowJump is now true; a face that keeps its brows raised with no change still gives
        // true.
        if (a.isBrowJumpStateChanged) {
            if (mode == 1) { // anyEvent
                return a.isBrowJump;
            } else if (a.isBrowJump) {
                return false;
            }
        } else if (mode != 0) {
            return false;
        }
        return true;
    }

    @Override
    public Action getAction() {
        return Action.BrowJumpSignal;
    }
}

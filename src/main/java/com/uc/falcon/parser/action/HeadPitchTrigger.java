/*
 * Reports whether the head-pitch signal holds for one bound face or, with a negative index, for
 * any detected face, using mode 0 for a state test and mode 1 for a change to pitching.
 */
package com.uc.falcon.parser.action;

import com.uc.falcon.base.ActionTrigger;
import com.uc.falcon.base.model.ActionInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.detector.air.Action;

public class HeadPitchTrigger implements ActionTrigger {
    private int mode;

    public HeadPitchTrigger(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean trig(int index, FalconEvent e) {
        if (e.detectResult == null || e.detectResult.faceCount == 0 || e.detectResult.actions == null) {
            return mode == 0;
        }

        if (index < 0) {
            for (int i = 0; i < e.detectResult.faceCount; ++i) {
                ActionInfo a = e.detectResult.actions[i];
                if (a.isHeadPitchStateChanged) {
                    if (mode == 1 && a.isHeadPitch) {
                        return true;
                    }
                }
            }

            // In mode 0 the loop never returns, so the any-face path is always true; in mode 1 it
            // is true only if some face just changed to pitching.
            return mode == 0;
        }

        if (e.detectResult.faceCount <= index) {
            return mode == 0;
        }

        ActionInfo a = e.detectResult.actions[index];
        // For a bound face, mode 1 is true only on a change to pitching, and mode 0 is false only
        // on that same frame; any other mode is false without a change.
        if (a.isHeadPitchStateChanged) {
            if (mode == 1) {
                return a.isHeadPitch;
            } else if (a.isHeadPitch) {
                return false;
            }
        } else if (mode != 0) {
            return false;
        }
        return true;
    }

    @Override
    public Action getAction() {
        return Action.HeadPitchSignal;
    }
}

/*
 * Compares each event's current scene with its previous one, so it fires once per entry into the
 * configured scene.
 */
package com.uc.falcon.parser.action;

import com.uc.falcon.base.ActionTrigger;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.detector.air.Action;

/**
 * Fires on the frame the effect switches to the given scene. It needs no detection.
 */
public class SceneSwitchTrigger implements ActionTrigger {
    private int scene;

    public SceneSwitchTrigger(int scene) {
        this.scene = scene;
    }

    @Override
    public boolean trig(int index, FalconEvent e) {
        // index is unused. With scene 2, lastScene 1 and sceneFlag 2, this returns true; on the
        // next frame, with both at 2, it returns false.
        return e.sceneFlag != e.lastScene && e.sceneFlag == scene;
    }

    @Override
    public Action getAction() {
        return Action.None;
    }
}

/*
 * Per-frame message passed to filters' onEvent; FilterGroup tests drawType against each child's
 * category bitmask.
 */
package com.uc.falcon.base.model;

public class FalconEvent {
    public DetectResult detectResult;
    /**
     * Stage being drawn; filters whose category shares a bit with it run.
     */
    public long drawType;
    /**
     * Scene switched to in this frame and the scene it left; equal when there was no switch.
     */
    public int sceneFlag;
    public int lastScene;
}

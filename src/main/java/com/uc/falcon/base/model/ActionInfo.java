/*
 * Carries the detected facial action states for one face and, through setLastActionInfo, marks
 * which of those states differ from the previous result. Fill in the current flags first, then
 * pass the earlier ActionInfo; a null argument leaves every change flag as it was, so a fresh
 * object reports no changes.
 */
package com.uc.falcon.base.model;

public class ActionInfo {
    public int faceId;

    public boolean isMouseOpen;
    public int smileScore = 0;
    public boolean isHeadPitch;
    public boolean isEyeBlink;
    public boolean isHeadYaw;
    public boolean isBrowJump;
    public boolean isSmile;

    public boolean isMouseStateChanged;
    public boolean isHeadPitchStateChanged;
    public boolean isEyeBlinkStateChanged;
    public boolean isHeadYawStateChanged;
    public boolean isBrowJumpStateChanged;
    public boolean isSmileStateChanged;

    public void setLastActionInfo(ActionInfo actionInfo) {
        if (actionInfo != null) {
            isMouseStateChanged = actionInfo.isMouseOpen != isMouseOpen;
            isHeadPitchStateChanged = actionInfo.isHeadPitch != isHeadPitch;
            isEyeBlinkStateChanged = actionInfo.isEyeBlink != isEyeBlink;
            isHeadYawStateChanged = actionInfo.isHeadYaw != isHeadYaw;
            isBrowJumpStateChanged = actionInfo.isBrowJump != isBrowJump;
            isSmileStateChanged = actionInfo.isSmile != isSmile;
        }
    }
}

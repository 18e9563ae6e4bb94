/*
 * Plain static fields, so one set exists per process; each writer overwrites the previous values,
 * and readers see whatever was written last.
 */
package com.uc.falcon.face;

/**
 * Pose of the last detected face and the last hand action, shared by the detector and filters.
 */
public class FacePose {
    public static float yaw;
    public static float roll;
    public static float pitch;
    public static float translationX;
    public static float translationY;
    public static float translationZ;
    public static float leftEyeBlinkRange;
    public static float rightEyeBlinkRange;
    public static float mouseOpenRange;
    public static int frameRate;
    public static int handAction;
}

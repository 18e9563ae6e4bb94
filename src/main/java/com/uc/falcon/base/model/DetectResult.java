/*
 * Plain holder of one frame's detection output that FalconEvent carries to filters; fields stay
 * null or zero until something sets them.
 */
package com.uc.falcon.base.model;

import com.uc.air.model.AirResult;

/**
 * One frame's detection: faces from the face detector (built by the native library), actions
 * derived in Java, and the human/hand result of the air detector.
 */
public class DetectResult {
    public int faceCount;
    public FaceInfo[] faces;
    public ActionInfo[] actions;
    public AirResult air;
    public int imageWidth;
    public int imageHeight;
    /**
     * RGBA pixels the detection ran on, filled only when the listener asks for them.
     */
    public byte[] originData;
}

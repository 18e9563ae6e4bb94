/*
 * Public fields only; each count sits beside its array, and nothing here keeps the two in step.
 */
package com.uc.air.model;

/**
 * Result of a human action detection: faces, bodies and hands found in one image.
 */
public class AirHumanAction {
    public int faceCount;
    public AirFaceInfo[] faces;
    public int bodyCount;
    public AirBodyInfo[] bodies;
    public int handCount;
    public AirHandInfo[] hands;
    public AirImage image;
    public float backgroundScore;
}

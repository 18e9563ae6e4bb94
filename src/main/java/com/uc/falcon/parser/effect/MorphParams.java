/*
 * Public float fields only, with no range checks or logic; readers take each value as it stands.
 */
package com.uc.falcon.parser.effect;

/**
 * Face shape changes of a morph element, each 0 when absent.
 */
public class MorphParams {
    public float face;
    public float bigEye;
    public float smallEye;
    public float forehead;
    public float longChin;
    public float longNose;
    public float shortNose;
    public float thinNose;
    public float mouse;
    public float thinChin;
}

/*
 * Public mutable fields only, with no range checks; every field starts at 0 until a parser or
 * caller sets it.
 */
package com.uc.falcon.parser.effect;

/**
 * One control point of a face distortion, placed at a face landmark.
 */
public class DistortionParam {
    /**
     * 1 zooms, 2 moves.
     */
    public int type;
    public int pointIndex;
    /**
     * Direction of a move, in degrees.
     */
    public int angle;
    public float radiusX;
    public float radiusY;
    public float offsetX;
    public float offsetY;
    public float min;
    public float max;
    public float strength;
}

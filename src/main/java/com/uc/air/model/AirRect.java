/*
 * Edges stored as public ints; no width or height is stored or checked.
 */
package com.uc.air.model;

/**
 * A rectangle of a detection result, in image pixels.
 */
public class AirRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
}

/*
 * Two public float coordinates with no behaviour.
 */
package com.uc.air.model;

/**
 * A point of a detection result, in image pixels.
 */
public class AirPoint {
    public float x;
    public float y;
}

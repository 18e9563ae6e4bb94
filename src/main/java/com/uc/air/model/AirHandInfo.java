/*
 * One detected hand: its id, key points with a count, an action value with a score, and a rect.
 */
package com.uc.air.model;

/**
 * 手势信息类
 */
public class AirHandInfo {

    public int handId;
    public AirPoint[] keyPoints;
    public int keyPointsCount;
    public long handAction;
    public float handActionScore;
    public AirRect handRect;
}

/*
 * Holds one detected body: key points and contour points, each with a parallel score array and a
 * count field, plus an action value with its score and an id. The getters return the arrays
 * themselves.
 */
package com.uc.air.model;

/**
 * 人体信息类
 */
public class AirBodyInfo {
    /*人体关键点*/
    public int keyPointsCount;
    public float[] keyPointsScore;
    public AirPoint[] keyPoints;

    /*人体检测轮廓点*/
    public int contourPointsCount;
    public float[] contourPointsScore;
    public AirPoint[] contourPoints;

    /*人体动作*/
    public long bodyAction;
    public float bodyActionScore;

    public int id;

    public AirPoint[] getKeyPoints() {
        return keyPoints;
    }

    public float[] getKeyPointsScore() {
        return keyPointsScore;
    }

    public AirPoint[] getContourPoints() {
        return contourPoints;
    }

    public float[] getContourPointsScore() {
        return contourPointsScore;
    }
}

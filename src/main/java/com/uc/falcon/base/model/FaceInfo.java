/*
 * Plain public-field record of one tracked face: landmark points stored as x, y pairs (point i at
 * indices 2i and 2i+1), bounding rectangle, position, score, pitch, roll and yaw, scale, depth,
 * the q, r, s, t and tx, ty, tz values, eye and mouth openness ratios and a pointsInfo array.
 */
package com.uc.falcon.base.model;

import android.graphics.RectF;

public class FaceInfo {
    public int id;
    /**
     * 点的坐标
     **/
    public float[] points; // 分别为x y
    public RectF rect;
    /**
     * x
     **/
    public float x;
    /**
     * y
     **/
    public float y;
    /**
     * 当前脸的得分
     **/
    public float score;
    /**
     * 旋转角度
     **/
    public float pitch;
    public float roll;
    public float yaw;
    /**
     * 缩放系数
     **/
    public float scale;


    /**
     * 景深
     **/
    public float z;


    /**
     * 定姓四元组
     **/
    public float q;

    public float r;

    public float s;

    public float t;


    public float tx;

    public float ty;

    public float tz;


    /**
     * 左眼睛睁开的比例
     **/
    public float leftEyeBlinkRange;

    /**
     * 右眼睛睁开的比例
     **/
    public float rightEyeBlinkRange;
    /**
     * 嘴巴张大的比例
     **/
    public float mouseOpenRange;


    /**
     * pointsInfo属性
     **/
    public float[] pointsInfo;
}

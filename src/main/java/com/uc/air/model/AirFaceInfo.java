/*
 * Holds one detected face: bounding rect, score, pose angles, eye distance, id and action value.
 * It also carries a fixed-size point array with a matching visibility array, and extra,
 * eyeball-center and eyeball-contour points, each with its own count field. Getters and setters
 * read and write the public fields directly, and array getters return the stored arrays without
 * copying.
 */
package com.uc.air.model;

/**
 * 人脸信息类
 */
public class AirFaceInfo {
    /**
     * Length given to both default arrays, points_array and visibility_array.
     */
    static final int FACE_POINT_NUMBER = 106;

    public long faceAction;
    public int extraFacePointsCount;
    public AirPoint[] extraFacePoints;
    public int eyeballCenterPointsCount;
    public AirPoint[] eyeballCenter;
    public int eyeballContourPointsCount;
    public AirPoint[] eyeballContour;
    public AirRect rect;

    public float score;

    /**
     * Starts as an array of null slots; no AirPoint objects are created here.
     */
    public AirPoint[] points_array = new AirPoint[FACE_POINT_NUMBER];
    public float[] visibility_array = new float[FACE_POINT_NUMBER];
    public float yaw;
    public float pitch;
    public float roll;
    public float eye_dist;
    public int ID;

    public float leftEyeballScore;
    public float rightEyeballScore;

    public long getFaceAction() {
        return faceAction;
    }

    /**
     * Takes an int but stores it in the long field, so the value is widened and getFaceAction
     * returns it as a long.
     */
    public void setFaceAction(int faceAction) {
        this.faceAction = faceAction;
    }

    public int getExtraFacePointsCount() {
        return extraFacePointsCount;
    }

    public AirPoint[] getExtraFacePoints() {
        return extraFacePoints;
    }

    public int getEyeballCenterPointsCount() {
        return eyeballCenterPointsCount;
    }

    public AirPoint[] getEyeballCenter() {
        return eyeballCenter;
    }

    public int getEyeballContourPointsCount() {
        return eyeballContourPointsCount;
    }

    public AirPoint[] getEyeballContour() {
        return eyeballContour;
    }

    public AirRect getRect() {
        return rect;
    }

    public void setRect(AirRect rect) {
        this.rect = rect;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public AirPoint[] getPointsArray() {
        return points_array;
    }

    public float[] getVisibilityArray() {
        return visibility_array;
    }

    /**
     * Replaces the array reference outright, so the new length need not be FACE_POINT_NUMBER, and
     * visibility_array keeps its own length.
     */
    public void setPointsArray(AirPoint[] pointsArray) {
        points_array = pointsArray;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public float getEyeDist() {
        return eye_dist;
    }

    public void setEyeDist(float eye_dist) {
        this.eye_dist = eye_dist;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}

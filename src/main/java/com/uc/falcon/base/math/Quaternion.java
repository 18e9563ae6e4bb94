/*
 * Holds a rotation quaternion, which is the identity until it is set from Euler angles in degrees
 * or radians; both setters return this for chaining.
 */
package com.uc.falcon.base.math;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1;

    /**
     * Rotation by yaw about Y, then pitch about X, then roll about Z, in degrees.
     */
    public Quaternion setEulerAngles(float yaw, float pitch, float roll) {
        float toRad = (float) (Math.PI / 180);
        return setEulerAnglesRad(yaw * toRad, pitch * toRad, roll * toRad);
    }

    public Quaternion setEulerAnglesRad(float yaw, float pitch, float roll) {
        double hr = roll * 0.5, hp = pitch * 0.5, hy = yaw * 0.5;
        float shr = (float) Math.sin(hr), chr = (float) Math.cos(hr);
        float shp = (float) Math.sin(hp), chp = (float) Math.cos(hp);
        float shy = (float) Math.sin(hy), chy = (float) Math.cos(hy);
        // Combines the half-angle sines and cosines. For yaw 90 degrees alone, hy is 45 degrees,
        // so y and w become 0.7071 and x and z become 0: a quarter turn about Y.
        float chyShp = chy * shp, shyChp = shy * chp, chyChp = chy * chp, shyShp = shy * shp;
        x = chyShp * chr + shyChp * shr;
        y = shyChp * chr - chyShp * shr;
        z = chyChp * shr - shyShp * chr;
        w = chyChp * chr + shyShp * shr;
        return this;
    }
}

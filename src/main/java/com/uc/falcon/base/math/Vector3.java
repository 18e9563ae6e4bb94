/*
 * A mutable 3D point that mul transforms in place by a Matrix4, returning itself for chaining.
 */
package com.uc.falcon.base.math;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Transforms this point by m (w = 1, no perspective divide).
     */
    public Vector3 mul(Matrix4 m) {
        float[] v = m.val;
        // Results go to temporaries first, because each output row reads all three old
        // coordinates; M03, M13 and M23 are added unscaled as the w = 1 column.
        float nx = x * v[Matrix4.M00] + y * v[Matrix4.M01] + z * v[Matrix4.M02] + v[Matrix4.M03];
        float ny = x * v[Matrix4.M10] + y * v[Matrix4.M11] + z * v[Matrix4.M12] + v[Matrix4.M13];
        float nz = x * v[Matrix4.M20] + y * v[Matrix4.M21] + z * v[Matrix4.M22] + v[Matrix4.M23];
        x = nx;
        y = ny;
        z = nz;
        return this;
    }
}

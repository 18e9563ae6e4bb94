/*
 * Builds and composes 4x4 transforms in place: projection and look-at set up camera matrices, and
 * translate, scale, rotate and mul combine further transforms onto them. Products go through the
 * per-instance tmp array and are then copied into val, so one instance must not be used by two
 * threads at once. getValues returns val itself, so writing to it changes the matrix.
 */
package com.uc.falcon.base.math;

/**
 * A 4x4 matrix stored column-major in val, as OpenGL reads it. Every transform method multiplies
 * on the right (this = this * T) unless it says otherwise, and returns this.
 */
public class Matrix4 {
    /**
     * Each name is M<row><column>, and its index is column * 4 + row; for example, M03 = 12 holds
     * the x translation.
     */
    public static final int M00 = 0, M10 = 1, M20 = 2, M30 = 3;
    public static final int M01 = 4, M11 = 5, M21 = 6, M31 = 7;
    public static final int M02 = 8, M12 = 9, M22 = 10, M32 = 11;
    public static final int M03 = 12, M13 = 13, M23 = 14, M33 = 15;

    public final float[] val = new float[16];
    private final float[] tmp = new float[16];

    public Matrix4() {
        idt();
    }

    public Matrix4 idt() {
        for (int i = 0; i < 16; i++) {
            val[i] = 0;
        }
        val[M00] = val[M11] = val[M22] = val[M33] = 1;
        return this;
    }

    public float[] getValues() {
        return val;
    }

    /**
     * Perspective projection; fovy in degrees.
     */
    public Matrix4 setToProjection(float near, float far, float fovy, float aspect) {
        idt();
        // fd is the cotangent of half the field of view, so fovy 90 gives 1; dividing by aspect
        // (width / height) narrows x.
        float fd = (float) (1.0 / Math.tan((fovy * (Math.PI / 180)) / 2.0));
        val[M00] = fd / aspect;
        val[M11] = fd;
        // These map eye-space z = -near to -1 and z = -far to +1 after the divide by w; M32 = -1
        // makes w equal -z, so z = -near gives w = near.
        val[M22] = (far + near) / (near - far);
        val[M32] = -1;
        val[M23] = (2 * far * near) / (near - far);
        val[M33] = 0;
        return this;
    }

    /**
     * View matrix of a camera at position looking at target.
     */
    public Matrix4 setToLookAt(Vector3 position, Vector3 target, Vector3 up) {
        float zx = target.x - position.x, zy = target.y - position.y, zz = target.z - position.z;
        float len = (float) Math.sqrt(zx * zx + zy * zy + zz * zz);
        // A zero length skips the division instead of dividing by zero.
        if (len != 0) {
            zx /= len;
            zy /= len;
            zz /= len;
        }
        // x = z cross up
        float xx = zy * up.z - zz * up.y, xy = zz * up.x - zx * up.z, xz = zx * up.y - zy * up.x;
        len = (float) Math.sqrt(xx * xx + xy * xy + xz * xz);
        if (len != 0) {
            xx /= len;
            xy /= len;
            xz /= len;
        }
        // y = x cross z
        float yx = xy * zz - xz * zy, yy = xz * zx - xx * zz, yz = xx * zy - xy * zx;
        idt();
        val[M00] = xx;
        val[M01] = xy;
        val[M02] = xz;
        val[M10] = yx;
        val[M11] = yy;
        val[M12] = yz;
        // The third row is the negated view direction, so the camera looks down its own -z axis,
        // as OpenGL expects.
        val[M20] = -zx;
        val[M21] = -zy;
        val[M22] = -zz;
        // The translation is multiplied on the right, so the eye moves to the origin before the
        // rotation rows apply.
        return translate(-position.x, -position.y, -position.z);
    }

    /**
     * this = this * m
     */
    public Matrix4 mul(Matrix4 m) {
        multiply(tmp, val, m.val);
        System.arraycopy(tmp, 0, val, 0, 16);
        return this;
    }

    /**
     * this = m * this
     */
    public Matrix4 mulLeft(Matrix4 m) {
        // Here m acts after the existing transform on a column vector; in mul, m acts first.
        multiply(tmp, m.val, val);
        System.arraycopy(tmp, 0, val, 0, 16);
        return this;
    }

    public Matrix4 translate(float x, float y, float z) {
        // Right-multiplying by a translation changes only column 3: each row adds its first three
        // entries dotted with (x, y, z). For example, the identity followed by translate(1, 2, 3)
        // puts 1, 2 and 3 in M03, M13 and M23.
        val[M03] += val[M00] * x + val[M01] * y + val[M02] * z;
        val[M13] += val[M10] * x + val[M11] * y + val[M12] * z;
        val[M23] += val[M20] * x + val[M21] * y + val[M22] * z;
        val[M33] += val[M30] * x + val[M31] * y + val[M32] * z;
        return this;
    }

    public Matrix4 scale(float x, float y, float z) {
        // Scales columns 0, 1 and 2 by x, y and z; column 3, the translation, is untouched.
        for (int row = 0; row < 4; row++) {
            val[row] *= x;
            val[4 + row] *= y;
            val[8 + row] *= z;
        }
        return this;
    }

    public Matrix4 rotate(Quaternion q) {
        // The unit-quaternion rotation formula; q must be normalised, or the result also scales.
        // For 90° about z, q = (0, 0, 0.707, 0.707) gives M00 = 0, M01 = -1 and M10 = 1.
        float xx = q.x * q.x, yy = q.y * q.y, zz = q.z * q.z;
        float xy = q.x * q.y, xz = q.x * q.z, yz = q.y * q.z;
        float wx = q.w * q.x, wy = q.w * q.y, wz = q.w * q.z;
        float[] r = new float[16];
        r[M00] = 1 - 2 * (yy + zz);
        r[M01] = 2 * (xy - wz);
        r[M02] = 2 * (xz + wy);
        r[M10] = 2 * (xy + wz);
        r[M11] = 1 - 2 * (xx + zz);
        r[M12] = 2 * (yz - wx);
        r[M20] = 2 * (xz - wy);
        r[M21] = 2 * (yz + wx);
        r[M22] = 1 - 2 * (xx + yy);
        r[M33] = 1;
        multiply(tmp, val, r);
        System.arraycopy(tmp, 0, val, 0, 16);
        return this;
    }

    /**
     * Transposes in place.
     */
    public Matrix4 tra() {
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                tmp[c * 4 + r] = val[r * 4 + c];
            }
        }
        System.arraycopy(tmp, 0, val, 0, 16);
        return this;
    }

    private static void multiply(float[] out, float[] a, float[] b) {
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    // a[k * 4 + r] is row r, column k of a, and b[c * 4 + k] is row k, column c of
                    // b, so out is a times b in the same column-major layout.
                    sum += a[k * 4 + r] * b[c * 4 + k];
                }
                out[c * 4 + r] = sum;
            }
        }
    }
}

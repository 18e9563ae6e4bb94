/*
 * Static helpers that build and modify 4x4 matrices and full-screen quad coordinates for GL
 * drawing. computeProjection writes an orthographic projection times a fixed camera into output.
 * The projection depends on scaleType, so content of one aspect ratio is stretched, cropped,
 * fitted or pinned to an edge of a view with another ratio. flip, rotate, scale and translate then
 * change a matrix in place and return it for chaining.
 */
package com.garbeto.media.opengl;

import android.opengl.Matrix;

/**
 * An enum with no constants cannot be instantiated, so it serves only as a holder for static
 * methods.
 */
public enum MatrixUtils {
    ;

    // 获取原始纹理坐标
    public static float[] getOriginalTextureCo(){
        // Each (s, t) pair lines up with the vertex at the same index in getOriginalVertexCo, so
        // clip corner (-1,-1) gets texture (0,0). A new array is returned each time, so callers
        // may change it.
        return new float[]{
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                1.0f, 1.0f
        };
    }

    // 获取原始顶点坐标
    public static float[] getOriginalVertexCo(){
        // The four corners of clip space in triangle-strip order, covering the whole viewport.
        return new float[]{
                -1.0f, -1.0f,
                -1.0f, 1.0f,
                1.0f, -1.0f,
                1.0f, 1.0f
        };
    }

    // 获取原始矩阵
    public static float[] getOriginalMatrix(){
        // Identity matrix, returned as a fresh array on each call so that flip, rotate and the
        // other helpers can change it in place.
        return new float[] {
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f
        };
    }

    public static void computeProjection(float[] output, int scaleType, int contentWidth, int contentHeight, int viewWidth, int viewHeight) {
        // Any non-positive size leaves output untouched.
        if ((contentHeight > 0) && (contentWidth > 0) && (viewWidth > 0) && (viewHeight > 0)) {
            float[] orthographicMatrix = new float[16];
            float[] cameraMatrix = new float[16];

            // Type 0 maps the quad straight onto the view, stretching the content to the view's
            // ratio.
            if (scaleType == 0) {
                Matrix.orthoM(orthographicMatrix, 0, -1.0F, 1.0F, -1.0F, 1.0F, 1.0F, 7.0F);
                Matrix.setLookAtM(cameraMatrix, 0, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
                Matrix.multiplyMM(output, 0, orthographicMatrix, 0, cameraMatrix, 0);
                return;
            }
            if (scaleType == 5) {
                // Type 5 swaps left and right, mirroring horizontally, and scales x by the view
                // ratio; for a 1080x1920 view, x runs from 0.5625 to -0.5625.
                Matrix.orthoM(orthographicMatrix, 0, (float) viewWidth / viewHeight, -(float) viewWidth / viewHeight, -1.0F, 1.0F, 1.0F, 7.0F);
                Matrix.setLookAtM(cameraMatrix, 0, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
                Matrix.multiplyMM(output, 0, orthographicMatrix, 0, cameraMatrix, 0);
                return;
            }
            float viewRatio = (float) viewWidth / viewHeight;
            float contentRatio = (float) contentWidth / contentHeight;
            // Worked case: 1920x1080 content in a 1080x1920 view gives contentRatio 1.778 and
            // viewRatio 0.5625. Type 1 sets x to ±0.316, so the content reaches past the view and
            // its sides are cut. Type 2 sets y to ±3.16, so the content shrinks to fit with bands
            // above and below. Types 3 and 4 use that y span shifted to -5.32..1 or -1..5.32,
            // pinning the content to the top or bottom edge.
            if (contentRatio > viewRatio) {
                switch (scaleType) {
                    case 1:
                        Matrix.orthoM(orthographicMatrix, 0, -viewRatio / contentRatio, viewRatio / contentRatio, -1.0F, 1.0F, 1.0F, 7.0F);
                        break;
                    case 2:
                        Matrix.orthoM(orthographicMatrix, 0, -1.0F, 1.0F, -contentRatio / viewRatio, contentRatio / viewRatio, 1.0F, 7.0F);
                        break;
                    case 3:
                        Matrix.orthoM(orthographicMatrix, 0, -1.0F, 1.0F, 1.0F - 2.0F * contentRatio / viewRatio, 1.0F, 1.0F, 7.0F);
                        break;
                    case 4:
                        Matrix.orthoM(orthographicMatrix, 0, -1.0F, 1.0F, -1.0F, 2.0F * contentRatio / viewRatio - 1.0F, 1.0F, 7.0F);
                }
            } else {
                // When the content ratio is not larger, the axes swap: type 1 cuts top and bottom,
                // type 2 fits with side bands, and types 3 and 4 pin the content to the left or
                // right edge.
                switch (scaleType) {
                    case 1:
                        Matrix.orthoM(orthographicMatrix, 0, -1.0F, 1.0F, -contentRatio / viewRatio, contentRatio / viewRatio, 1.0F, 7.0F);
                        break;
                    case 2:
                        Matrix.orthoM(orthographicMatrix, 0, -viewRatio / contentRatio, viewRatio / contentRatio, -1.0F, 1.0F, 1.0F, 7.0F);
                        break;
                    case 3:
                        Matrix.orthoM(orthographicMatrix, 0, -1.0F, 2.0F * viewRatio / contentRatio - 1.0F, -1.0F, 1.0F, 1.0F, 7.0F);
                        break;
                    case 4:
                        Matrix.orthoM(orthographicMatrix, 0, 1.0F - 2.0F * viewRatio / contentRatio, 1.0F, -1.0F, 1.0F, 1.0F, 7.0F);
                }
            }
            // The camera sits at z=1 looking at the origin with y up, so the z=0 quad lies at
            // distance 1, inside the 1..7 near/far range.
            Matrix.setLookAtM(cameraMatrix, 0, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
            Matrix.multiplyMM(output, 0, orthographicMatrix, 0, cameraMatrix, 0);
        }
    }

    public static float[] flip(float[] matrix, boolean x, boolean y) {
        // A negative scale mirrors along the chosen axes; with neither flag set, the matrix is
        // returned unchanged.
        if ((x) || (y)) {
            Matrix.scaleM(matrix, 0, x ? -1.0F : 1.0F, y ? -1.0F : 1.0F, 1.0F);
        }
        return matrix;
    }

    public static float[] rotate(float[] matrix, float angle) {
        // Rotates in place about the z axis; Matrix.rotateM takes the angle in degrees.
        Matrix.rotateM(matrix, 0, angle, 0.0F, 0.0F, 1.0F);
        return matrix;
    }

    public static float[] scale(float[] matrix, float x, float y) {
        Matrix.scaleM(matrix, 0, x, y, 1.0F);
        return matrix;
    }

    public static float[] translate(float[] matrix, float x, float y, int width, int height) {
        // Offsets are given in pixels and divided by the size, so x=100 with width 1000 moves 0.1
        // units. A zero offset or a non-positive size leaves the matrix as it is.
        if (((x != 0.0F) || (y != 0.0F)) && (width > 0) && (height > 0)) {
            Matrix.translateM(matrix, 0, x / width, y / height, 0.0F);
        }
        return matrix;
    }
}

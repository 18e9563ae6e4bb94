/*
 * Builds 4x4 column-major matrices for the full-screen quad. getOriginalMatrix returns a fresh
 * identity each call, so callers may change it. getMatrix scales one quad axis by the ratio of
 * aspect ratios and, for the start and end modes, shifts the quad so that one edge lines up with
 * the view.
 */
package com.uc.falcon.base.math;

/**
 * Matrices that place an image on the full-screen quad (clip space -1..1).
 */
public class MatrixUtils {
    /**
     * Scale types for getMatrix; any value other than these behaves like CENTER_INSIDE, since only
     * the crop and start/end checks read it.
     */
    public static final int FIT_XY = 0;
    public static final int CENTER_CROP = 1;
    public static final int CENTER_INSIDE = 2;
    public static final int FIT_START = 3;
    public static final int FIT_END = 4;
    public static final int START_CROP = 5;
    public static final int END_CROP = 6;

    public static float[] getOriginalMatrix() {
        return new float[]{
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1};
    }

    /**
     * Fills matrix so that an imgWidth x imgHeight image shows in a viewWidth x viewHeight target
     * as scaleType says. Start is the left/top side.
     */
    public static void getMatrix(float[] matrix, int scaleType, int imgWidth, int imgHeight, int viewWidth, int viewHeight) {
        float sx = 1, sy = 1, tx = 0, ty = 0;
        if (scaleType != FIT_XY && imgWidth > 0 && imgHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            float img = imgWidth / (float) imgHeight;
            float view = viewWidth / (float) viewHeight;
            boolean crop = scaleType == CENTER_CROP || scaleType == START_CROP || scaleType == END_CROP;
            // Crop modes stretch the axis along which the image is relatively longer, and fit
            // modes shrink the other axis. Example: a 1920x1080 image in a 1080x1920 view gives
            // img 1.78 and view 0.5625, so CENTER_CROP sets sx to 3.16 and CENTER_INSIDE sets sy
            // to 0.32.
            if ((img > view) == crop) {
                sx = img / view;
            } else {
                sy = view / img;
            }
            if (scaleType == FIT_START || scaleType == START_CROP) {
                // The left edge (-sx + tx) lands at -1 and the top edge (sy + ty) at 1; the end
                // modes mirror this to the right and bottom edges.
                tx = sx - 1;
                ty = 1 - sy;
            } else if (scaleType == FIT_END || scaleType == END_CROP) {
                tx = 1 - sx;
                ty = sy - 1;
            }
        }
        for (int i = 0; i < 16; i++) {
            matrix[i] = 0;
        }
        matrix[0] = sx;
        matrix[5] = sy;
        matrix[10] = 1;
        matrix[12] = tx;
        matrix[13] = ty;
        matrix[15] = 1;
    }
}

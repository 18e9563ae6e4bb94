/*
 * Computes where a source image, optionally turned a quarter turn, lands when scaled to fit inside
 * a destination while keeping its aspect ratio, centering it and leaving equal bars on the axis
 * with room to spare.
 */
package com.garbeto.media.nier.bean.layout;

public class FitRectCalculator {

    // Returns {x, y, width, height} of the source fitted and centered inside the destination, or null for non-positive sizes.
    public static int[] computeFitRect(int rotateDegree, int dstWidth, int dstHeight, int srcWidth, int srcHeight) {
        if (dstWidth <= 0 || dstHeight <= 0 || srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }
        int[] fitRect = new int[4];
        int scaleWidth = dstWidth;
        int scaledHeight = dstHeight;
        // At 90 or 270 degrees the source's sides swap, so its height acts as the width in the
        // aspect comparison.
        boolean landscape = (rotateDegree == 90 || rotateDegree == 270);
        int realWidth = landscape ? srcHeight : srcWidth;
        int realHeight = landscape ? srcWidth : srcHeight;
        // Example: destination 1080x1920, source 640x480 at 0 degrees; 1.333 is not below 0.5625,
        // so height becomes 1080/640*480 = 810 and y = (1920-810)/2 = 555, giving {0, 555, 1080,
        // 810}.
        if ((float) realWidth / (float) realHeight < (float) dstWidth / (float) dstHeight) {
            scaleWidth = (int) ((float) dstHeight / (float) realHeight * realWidth);
        } else {
            scaledHeight = (int) ((float) dstWidth / (float) realWidth * realHeight);
        }
        fitRect[0] = (dstWidth - scaleWidth) / 2;
        fitRect[1] = (dstHeight - scaledHeight) / 2;
        fitRect[2] = scaleWidth;
        fitRect[3] = scaledHeight;
        return fitRect;
    }
}

package com.garbeto.media.nier.util;

public class VideoSizeUtils {
    /**
     * Computes a 16-aligned width and height from the input size. If the output is wider than tall,
     * both values are the aligned input width; otherwise the input is cropped to twice the output's
     * width/height ratio.
     */
    public static  int[] computeAlignedSize(int inWidth, int inHeight
            , int outWidth, int outHeight) {
        int[] size = {0, 0};
        // Out height / out width. A value below 1 means the output is
        // wider than tall.
        float outHeightToWidth = (float) outHeight / (float) outWidth;
        if (outHeightToWidth < 1f) {
            // Both entries take the aligned input width, giving a square size; inHeight is not
            // used in this branch.
            size[0] = MediaUtils.alignTo16(inWidth);
            size[1] = MediaUtils.alignTo16(inWidth);
        }else{
            float inAspect = inWidth / (float) inHeight;
            // The output width is doubled. For example, 720x1280 gives 1440 / 1280 = 1.125.
            float outAspect = (outWidth * 2) / (float) outHeight;
            // The 0.001 tolerance skips cropping when the ratios nearly match.
            if (Math.abs(inAspect - outAspect) > 0.001f) {
                if (inAspect > outAspect) {
                    inWidth = (int) (inHeight * outAspect);
                } else {
                    // For example, input 1080x1920 has a ratio of 0.5625, below 1.125, so height
                    // becomes 1080 / 1.125 = 960, giving 1088x960 after alignment. The int cast
                    // truncates.
                    inHeight = (int) (inWidth / outAspect);
                }
            }
            int alignedWidth = MediaUtils.alignTo16(inWidth);
            int alignedHeight = MediaUtils.alignTo16(inHeight);
            size[0] = alignedWidth;
            size[1] = alignedHeight;
        }
        return size;
    }
}

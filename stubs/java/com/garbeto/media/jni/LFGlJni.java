// Stand-in for the media SDK's native GL helper library behind the JNI class LFGlJni (no .so in the tree, none served): its RGBA to YUV 4:2:0 conversions, done in Java.
package com.garbeto.media.jni;

/**
 * Converts RGBA frames read back from GL into the YUV 4:2:0 layouts encoders take (BT.601, video
 * range). The output is outWidth x outHeight: the source is copied from its top left, any extra
 * area is black. flip turns the rows upside down (GL reads bottom row first). Only rotation 0 is
 * done.
 */
public class LFGlJni {

    private static int luma(int r, int g, int b) {
        return ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
    }

    private static int cb(int r, int g, int b) {
        return ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
    }

    private static int cr(int r, int g, int b) {
        return ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
    }

    private static byte[] convert(byte[] src, int width, int height, int outWidth, int outHeight, boolean flip, boolean planar) {
        int frameSize = outWidth * outHeight;
        byte[] out = new byte[frameSize * 3 / 2];
        java.util.Arrays.fill(out, 0, frameSize, (byte) 16);
        java.util.Arrays.fill(out, frameSize, out.length, (byte) 128);
        int w = Math.min(width, outWidth);
        int h = Math.min(height, outHeight);
        int chromaWidth = outWidth / 2;
        for (int y = 0; y < h; y++) {
            int srcRow = (flip ? height - 1 - y : y) * width * 4;
            for (int x = 0; x < w; x++) {
                int p = srcRow + x * 4;
                int r = src[p] & 0xff, g = src[p + 1] & 0xff, b = src[p + 2] & 0xff;
                out[y * outWidth + x] = (byte) luma(r, g, b);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int u = cb(r, g, b), v = cr(r, g, b);
                    int cx = x / 2, cy = y / 2;
                    if (planar) {
                        out[frameSize + cy * chromaWidth + cx] = (byte) u;
                        out[frameSize + frameSize / 4 + cy * chromaWidth + cx] = (byte) v;
                    } else {
                        out[frameSize + cy * outWidth + cx * 2] = (byte) u;
                        out[frameSize + cy * outWidth + cx * 2 + 1] = (byte) v;
                    }
                }
            }
        }
        return out;
    }

    public static byte[] convertRGBA2I420(byte[] src, int width, int height, int outWidth, int outHeight, boolean flip, int rotation) {
        return convert(src, width, height, outWidth, outHeight, flip, true);
    }

    public static byte[] convertRGBA2NV12(byte[] src, int width, int height, int outWidth, int outHeight, boolean flip, int rotation) {
        return convert(src, width, height, outWidth, outHeight, flip, false);
    }
}

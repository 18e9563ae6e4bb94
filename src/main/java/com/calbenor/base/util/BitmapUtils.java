/*
 * Small bitmap helpers for JPEG encoding, filtered scaling and null-tolerant recycling.
 */
package com.calbenor.base.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * The bitmap as JPEG bytes.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100 is lossy, and JPEG stores no alpha, so transparent pixels do not
        // survive the round trip.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // Passing true turns on bilinear filtering, which gives smoother results when shrinking.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Recycles each bitmap that is set and not recycled yet.
     */
    public static void recycle(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}

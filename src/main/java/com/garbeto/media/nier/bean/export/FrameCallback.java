/*
 * Receives each exported frame as a bitmap, with its presentation time in microseconds and its
 * index.
 */
package com.garbeto.media.nier.bean.export;

import android.graphics.Bitmap;

public interface FrameCallback {
    void onFrame(Bitmap bitmap, long ptsUs, int index);

    /**
     * Called when the export failed before all frames were delivered.
     */
    void onFailure();
}

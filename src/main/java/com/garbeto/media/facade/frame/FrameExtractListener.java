/*
 * Receives the frames a thumbnail extraction delivers, each with its time in microseconds and its
 * index, or else a failure.
 */
package com.garbeto.media.facade.frame;

import android.graphics.Bitmap;

public interface FrameExtractListener {
    /**
     * Called on the extractor's thread for each frame.
     */
    void onFrame(Bitmap bitmap, long timeUs, int index);

    void onFail();
}

/*
 * Forwards frame-buffer calls to a DoubleBuffer, adding only an optional swap before binding.
 */
package com.garbeto.media.nier.render;

import com.garbeto.media.video.DoubleBuffer;

/**
 * VideoSourceWrapper is a wrapper of video source.
 */
public class VideoSourceWrapper {
    private final DoubleBuffer source;

    public VideoSourceWrapper(DoubleBuffer source) {
        this.source = source;
    }

    /**
     * The swap happens before binding, so the buffer bound afterwards is the newly current one.
     */
    public void bindCurrent(boolean swap) {
        if (swap) {
            source.swap();
        }
        source.bindCurrent();
    }

    public void restoreDefaultFramebuffer() {
        source.restoreDefaultFramebuffer();
    }

    public int getCurrentTexture() {
        return source.getCurrentTexture();
    }

    public int getWidth() {
        return source.getWidth();
    }

    public int getHeight() {
        return source.getHeight();
    }
}

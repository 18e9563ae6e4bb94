/*
 * Lets the player code drive any video view through one contract: init to start listening,
 * getSurface to attach, setVideoSize to lay out again, and release to free it.
 */
package com.calbenor.android.player.surface;

import android.view.Surface;
import android.view.View;

/**
 * A view the video is drawn into.
 */
public interface RenderSurface {
    void init();

    View getSurfaceView();

    /**
     * The surface to hand to the player, or null while none exists.
     */
    Surface getSurface();

    int getSurfaceWidth();

    int getSurfaceHeight();

    void setVideoSize(int videoWidth, int videoHeight);

    void release();
}

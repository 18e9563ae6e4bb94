/*
 * VideoTextureView calls the three lifecycle methods from its texture listener, and each only when
 * a callback has been set.
 */
package com.calbenor.android.player.surface;

/**
 * What the render surface needs from its player: the player type and video size, and the surface
 * lifecycle events.
 */
public interface SurfaceCallback {
    int getType();

    int getVideoWidth();

    int getVideoHeight();

    void onSurfaceCreated();

    void onSurfaceChanged();

    void onSurfaceDestroyed();
}

/*
 * Sits between one render surface and the player, keeping the last created surface view and the
 * callback that view reports to. The view has a Surface only after its texture becomes available.
 * A player is therefore attached only if attachPlayer is called while that surface exists.
 */
package com.calbenor.android.player.surface;

import android.content.Context;
import android.view.Surface;

import com.calbenor.android.player.engine.VideoPlayer;

/**
 * Creates the render surface, forwards its lifecycle to the SurfaceCallback and attaches it to a
 * player.
 */
public class SurfaceController {
    private final Context context;
    /**
     * VideoTextureView reads this through getCallback on every texture event, so a null callback
     * simply drops the events.
     */
    private SurfaceCallback callback;
    private RenderSurface renderSurface;
    private boolean muted;

    public SurfaceController(Context context) {
        this.context = context;
    }

    public void setCallback(SurfaceCallback callback) {
        this.callback = callback;
    }

    SurfaceCallback getCallback() {
        return callback;
    }

    /**
     * Every type renders into a VideoTextureView.
     */
    public RenderSurface createRenderSurface(int surfaceType) {
        renderSurface = new VideoTextureView(context, this);
        return renderSurface;
    }

    /**
     * The players have no volume control, so the flag is only kept.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Does nothing until the surface exists; onSurfaceCreated leads to another attach.
     */
    public void attachPlayer(VideoPlayer player) {
        Surface surface = renderSurface == null ? null : renderSurface.getSurface();
        if (surface != null) {
            player.setSurface(surface);
        }
    }

    public void release() {
        // Only drops the reference; after this, attachPlayer does nothing until
        // createRenderSurface runs again.
        renderSurface = null;
    }
}

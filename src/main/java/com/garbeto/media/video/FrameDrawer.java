/*
 * Converts quarter turns into the degrees that DisplayRenderer takes: 1 becomes 90, and 3 becomes
 * 270.
 */
package com.garbeto.media.video;

import com.garbeto.media.opengl.DisplayRenderer;

/**
 * Draws the renderer's frame to the screen or the recorder; its rotation is in quarter turns.
 */
public class FrameDrawer extends DisplayRenderer {
    @Override
    public void setRotation(int quarterTurns) {
        super.setRotation(quarterTurns * 90);
    }
}

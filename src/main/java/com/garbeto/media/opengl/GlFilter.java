/*
 * Base for full-frame passes: setSize stores the target size in width and height for subclasses to
 * use in init and draw.
 */
package com.garbeto.media.opengl;

/**
 * A pass drawn over a finished frame in the current framebuffer, before it is encoded.
 */
public abstract class GlFilter {
    protected int width;
    protected int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void init();

    public abstract void draw();
}

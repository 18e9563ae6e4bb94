/*
 * Wraps two equally sized FrameBuffers and forwards every FBO call to whichever one current
 * selects. A filter reads getCacheTextureId, calls swap, then binds and draws into the other
 * buffer.
 */
package com.uc.falcon.graphics.filter;

import com.uc.falcon.base.FBO;
import com.uc.falcon.core.FalconContext;

/**
 * Two framebuffers of one size: swap() makes the other one the target, so a pass can read the
 * last result while it draws.
 */
public class DoubleCacheFBO implements FBO {
    private final FrameBuffer[] buffers;
    /**
     * Always 0 or 1, and it indexes buffers.
     */
    private int current = 0;

    public DoubleCacheFBO(FalconContext context, int width, int height) {
        buffers = new FrameBuffer[]{new FrameBuffer(width, height, true), new FrameBuffer(width, height, true)};
    }

    @Override
    public void bind() {
        buffers[current].bind();
    }

    @Override
    public void unBind() {
        buffers[current].unBind();
    }

    @Override
    public void swap() {
        // Flips 0 to 1 and 1 to 0. Bind, copy, size and cache-texture calls all follow the new
        // buffer.
        current = 1 - current;
    }

    @Override
    public void copy(int texId) {
        buffers[current].copy(texId);
    }

    @Override
    public int getCacheTextureId() {
        return buffers[current].getCacheTextureId();
    }

    @Override
    public int getWidth() {
        return buffers[current].getWidth();
    }

    @Override
    public int getHeight() {
        return buffers[current].getHeight();
    }

    @Override
    public void dispose() {
        // Both buffers are released whichever one is current.
        buffers[0].dispose();
        buffers[1].dispose();
    }
}

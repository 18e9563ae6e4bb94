/*
 * Renders each external (OES) frame through a QuadProgram into a new RGBA texture attached to one
 * reusable framebuffer, and hands that texture to the caller. setInputTexture and setSize must be
 * called before drawFrame, because drawFrame reads inputTexture, width and height as they stand.
 * The framebuffer is made on the first drawFrame and kept until release. Each call makes a new
 * texture that belongs to the caller until recycleTexture deletes it, and release never touches
 * those textures.
 */
package com.garbeto.media.opengl;

import android.opengl.GLES20;

import com.uc.falcon.graphics.core.GlHelper;

/**
 * Copies each OES frame into a texture of its own, so frames can be kept and drawn later. The
 * caller gives each texture back with recycleTexture.
 */
public class FboTextureRenderer {
    private final QuadProgram program = new QuadProgram(true);
    private final float[] posMatrix = GlGeometry.createIdentityMatrix();
    private int inputTexture;
    private int width;
    private int height;
    private int framebuffer;

    public void setInputTexture(int inputTexture) {
        this.inputTexture = inputTexture;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return the new texture holding the frame
     */
    public int drawFrame(float[] texMatrix) {
        // Builds the program on the first call; later calls return at once while it stays built,
        // and a failed build is tried again on the next frame.
        program.init();
        if (framebuffer == 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebuffer = ids[0];
        }
        int texture = GlHelper.createTexture(false);
        // Allocates width x height RGBA storage with no pixel data for the texture bound on
        // TEXTURE_2D, so the draw below fills the whole texture.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int[] previous = new int[1];
        // The caller's framebuffer binding and viewport are saved here and restored after the
        // draw, so drawFrame leaves the caller's render target as it found it.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glViewport(0, 0, width, height);
        program.draw(inputTexture, posMatrix, texMatrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        return texture;
    }

    public void recycleTexture(int texture) {
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }

    public void release() {
        program.release();
        if (framebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = 0;
        }
    }
}

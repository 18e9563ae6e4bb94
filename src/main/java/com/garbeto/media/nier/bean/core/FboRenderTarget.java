/*
 * The constructor needs a current GL context. It creates a framebuffer whose colour attachment is
 * one RGBA texture of the given size. bind() remembers whichever framebuffer was bound and
 * unbind() restores it, so drawing into this target can nest inside other targets. The render
 * tasks share drawQuad to draw a texture with a given program.
 */
package com.garbeto.media.nier.bean.core;

import android.opengl.GLES20;

import com.garbeto.media.nier.bean.program.GlProgram;
import com.garbeto.media.nier.bean.program.ProgramManager;
import com.garbeto.media.opengl.GlGeometry;

import java.nio.FloatBuffer;

/**
 * A framebuffer with its own texture, drawn with the "nomatrix" program to take the input copy.
 */
public class FboRenderTarget implements RenderTarget {
    private static final FloatBuffer VERTICES = GlGeometry.createVertexBuffer();
    private static final FloatBuffer TEX_COORDS = GlGeometry.createTextureCoordBuffer();
    private final int width;
    private final int height;
    /**
     * Holds the framebuffer id, the colour texture id, and the framebuffer that was bound when
     * bind() was last called.
     */
    private final int[] ids = new int[3];

    public FboRenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glGenFramebuffers(1, ids, 0);
        GLES20.glGenTextures(1, ids, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[1]);
        // Passing null data allocates the storage without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Linear filtering without mipmaps, plus edge clamping, keeps a texture of any size
        // complete under GLES 2.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The texture is attached between bind() and unbind(), so the caller's framebuffer is
        // bound again afterwards.
        bind();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, ids[1], 0);
        unbind();
    }

    @Override
    public void bind() {
        // bind() and unbind() must pair. A second bind() before unbind() saves this framebuffer
        // itself, and unbind() then leaves it bound. unbind() does not restore the viewport.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, ids, 2);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[2]);
    }

    @Override
    public void copyFrom(int textureId) {
        GlProgram program = ProgramManager.getInstance().getProgram("nomatrix");
        bind();
        program.use();
        drawQuad(program, textureId);
        unbind();
    }

    /**
     * Draws the texture over the whole bound target with a program that has aVertexCo, aTextureCo
     * and uTexture.
     */
    public static void drawQuad(GlProgram program, int textureId) {
        int position = program.getAttributeLocation("aVertexCo");
        int texCoord = program.getAttributeLocation("aTextureCo");
        // All callers share these buffers, so their read position is reset before each use.
        VERTICES.position(0);
        TEX_COORDS.position(0);
        GLES20.glEnableVertexAttribArray(position);
        // Two floats per vertex; four vertices are drawn as one triangle strip.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, VERTICES);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, TEX_COORDS);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        program.setUniformInt("uTexture", 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled again so that another program's draw does not read these arrays.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getTextureId() {
        return ids[1];
    }

    @Override
    public void release() {
        GLES20.glDeleteFramebuffers(1, ids, 0);
        GLES20.glDeleteTextures(1, ids, 1);
    }
}

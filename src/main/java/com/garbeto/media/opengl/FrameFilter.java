/*
 * Renders the input texture through the quad program into an offscreen double buffer sized to the
 * rotated output. It then puts back the default framebuffer and the caller's viewport. The setters
 * must run before init, because init fixes the rotation in the position matrix and sizes the
 * buffer from it.
 */
package com.garbeto.media.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.garbeto.media.video.DoubleBuffer;

/**
 * Copies a decoded OES frame into a 2D texture of the given size, applying the frame's texture
 * transform and a rotation in degrees (a quarter turn swaps the output sides).
 */
public class FrameFilter {
    private final QuadProgram program = new QuadProgram(true);
    private final float[] posMatrix = GlGeometry.createIdentityMatrix();
    private int inputTexture;
    private int width;
    private int height;
    private int rotation;
    private DoubleBuffer target;

    public void setInputTexture(int inputTexture) {
        this.inputTexture = inputTexture;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void init() {
        program.init();
        Matrix.setIdentityM(posMatrix, 0);
        // Rotates the quad about the z axis by the given degrees; the texture transform is applied
        // separately in draw.
        Matrix.rotateM(posMatrix, 0, rotation, 0, 0, 1);
        target = new DoubleBuffer(getWidth(), getHeight());
        target.bindCurrent();
        target.restoreDefaultFramebuffer();
    }

    public int getWidth() {
        // With 1920x1080 and rotation 90, 90 % 180 is nonzero, so the output is 1080 wide; a
        // rotation of -90 also swaps the sides.
        return rotation % 180 != 0 ? height : width;
    }

    public int getHeight() {
        return rotation % 180 != 0 ? width : height;
    }

    public void drawFrame(float[] texMatrix) {
        int[] viewport = new int[4];
        // Keeps the current viewport so it can be restored after drawing.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        target.bindCurrent();
        GLES20.glViewport(0, 0, getWidth(), getHeight());
        program.draw(inputTexture, posMatrix, texMatrix);
        target.restoreDefaultFramebuffer();
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    public int getOutputTexture() {
        // Returns -1 before init or after release.
        return target != null ? target.getCurrentTexture() : -1;
    }

    public void release() {
        program.release();
        if (target != null) {
            target.release();
            target = null;
        }
    }
}

/*
 * Mutable holder of one draw call's inputs: the drawers fill it through the setters, and
 * ShaderProgram.draw reads it. Setters store the given references without copying, and each drawer
 * reuses one instance, so values persist between draws until overwritten.
 */
package com.garbeto.media.nier.render;

import java.nio.FloatBuffer;

/**
 * DrawParams
 */
class DrawParams {

    /**
     * No setter exists, so this stays false and ShaderProgram binds a GL_TEXTURE_2D texture rather
     * than an external OES one.
     */
    private boolean externalTexture;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureCoordBuffer;
    /**
     * Column-major 4x4 matrices, as glUniformMatrix4fv expects; ShaderProgram.draw skips a null
     * one.
     */
    private float[] posMatrix;
    private float[] texMatrix;
    private int textureId;
    /**
     * Must be set before ShaderProgram.draw, which reads it without a null check.
     */
    private Viewport viewport;

    public void setVertexBuffer(FloatBuffer vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    public void setTextureCoordBuffer(FloatBuffer textureCoordBuffer) {
        this.textureCoordBuffer = textureCoordBuffer;
    }

    public void setPosMatrix(float[] posMatrix) {
        this.posMatrix = posMatrix;
    }

    public void setTexMatrix(float[] texMatrix) {
        this.texMatrix = texMatrix;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setViewport(Viewport viewport) {
        this.viewport = viewport;
    }

    /*
     * Get
     * */
    public boolean isExternalTexture() {
        return externalTexture;
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public FloatBuffer getTextureCoordBuffer() {
        return textureCoordBuffer;
    }

    public float[] getPosMatrix() {
        return posMatrix;
    }

    public float[] getTexMatrix() {
        return texMatrix;
    }

    /**
     * 获取要绘制的纹理id
     *
     * @return 纹理id
     */
    public int getTextureId() {
        return textureId;
    }

    /**
     * 获取要绘制的窗口
     *
     * @return 要绘制的窗口
     */
    public Viewport getViewport() {
        return viewport;
    }

}

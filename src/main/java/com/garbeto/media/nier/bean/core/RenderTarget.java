/*
 * Drawing happens between bind() and unbind(), and getTextureId() gives the texture the result
 * lands in.
 */
package com.garbeto.media.nier.bean.core;

/**
 * The texture a render chain draws into.
 */
public interface RenderTarget extends Releasable {
    /**
     * Starts the frame with a copy of the given texture.
     */
    void copyFrom(int textureId);

    void bind();

    void unbind();

    int getWidth();

    int getHeight();

    int getTextureId();
}

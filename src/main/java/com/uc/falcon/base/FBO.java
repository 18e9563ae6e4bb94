/*
 * A render target contract; because it is Disposable, it is freed through dispose, and it reports
 * its size and cached texture id.
 */
package com.uc.falcon.base;

/**
 * Render target the filters draw into; swap() flips double-buffered targets before a pass that
 * reads the previous result.
 */
public interface FBO extends Disposable {
    void bind();

    void unBind();

    void swap();

    void copy(int texId);

    int getCacheTextureId();

    int getWidth();

    int getHeight();
}

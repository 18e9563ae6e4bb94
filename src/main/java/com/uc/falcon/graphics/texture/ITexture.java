/*
 * Contract every texture kind follows: load, per-frame update, bind to a unit, pause, reset,
 * dispose and release.
 */
package com.uc.falcon.graphics.texture;

import com.uc.falcon.base.ITime;

public interface ITexture {
    boolean load();

    void dispose();

    void release();

    void update(ITime time);

    void bind(int slot);

    void reset();

    void pause();

    void resume();

    TextureState getTextureInfo();
}

/*
 * Shared lifecycle for single-source textures. load runs loadSource once from UnInit and ends in
 * Init or Error. The next update, with a GL context current, creates the texture id and moves to
 * Active, and every later update calls updateFrame. dispose drops only the GL texture back to
 * Init, and release frees the source and returns to UnInit. pause and resume call their hooks only
 * when the flag actually changes.
 */
package com.uc.falcon.graphics.texture;

import android.opengl.GLES20;

import com.uc.falcon.base.ITime;
import com.uc.falcon.base.SourceState;
import com.uc.falcon.base.model.Input;

/**
 * 所有纹理来源
 */
public abstract class BaseTexture implements ITexture {

    protected TextureState info;
    protected Input source;

    BaseTexture() {
        info = new TextureState();
        info.isPause = false;
        info.state = SourceState.UnInit;
    }

    /**
     * The path becomes the base source; ImageTexture uses the no-argument form instead.
     */
    BaseTexture(String path) {
        this();
        source = new Input(path);
    }

    protected abstract int createTextureId();

    protected abstract void updateFrame(ITime time);

    protected abstract boolean loadSource();

    protected abstract void deleteGlTexture();

    protected abstract void releaseSource();

    protected abstract void onPause();

    protected abstract void onResume();

    @Override
    public boolean load() {
        boolean value = true;
        // Loading happens only from UnInit. In Init, Active or Error this returns true without
        // retrying, so Error persists until release.
        if (info.state == SourceState.UnInit) {
            value = loadSource();
            info.state = value ? SourceState.Init : SourceState.Error;
        }
        return value;
    }

    @Override
    public void dispose() {
        if (info.state == SourceState.Active) {
            //释放gl资源
            deleteGlTexture();
            info.state = SourceState.Init;
        }
    }

    @Override
    public void release() {
        // The source is freed only after a successful load, but the state returns to UnInit either
        // way so a later load starts over.
        if (!(info.state == SourceState.UnInit || info.state == SourceState.Error)) {
            releaseSource();
        }
        info.state = SourceState.UnInit;
    }

    @Override
    public void update(ITime time) {
        // The same call goes straight on to the first updateFrame.
        if (info.state == SourceState.Init) {
            //创建gl 纹理
            info.textureId = createTextureId();
            info.state = SourceState.Active;
        }
        if (info.state == SourceState.Active) {
            updateFrame(time);
        }
    }

    @Override
    public void bind(int slot) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + slot);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, info.textureId);
    }

    @Override
    public void reset() {
    }

    @Override
    public void pause() {
        if (!info.isPause) {
            //onPause
            onPause();
            info.isPause = true;
        }
    }

    @Override
    public void resume() {
        if (info.isPause) {
            //onResume
            onResume();
            info.isPause = false;
        }
    }


    @Override
    public TextureState getTextureInfo() {
        return info;
    }
}

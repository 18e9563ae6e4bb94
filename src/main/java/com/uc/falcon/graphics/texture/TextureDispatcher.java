/*
 * Chooses a texture implementation by the path's extension once, in the constructor, and forwards
 * every call to it. A missing file or unsupported extension is reported and replaced by an empty
 * texture, so callers always get a usable object. That empty texture's load fails and its other
 * calls do nothing.
 */
package com.uc.falcon.graphics.texture;

import android.os.Build;

import com.uc.falcon.Falcon;
import com.uc.falcon.State;
import com.uc.falcon.base.ITime;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.decode.InputExistence;

public class TextureDispatcher implements ITexture{

    /**
     * Used for missing or unsupported sources. load returns false, and its info keeps defaults:
     * UnInit, size 0, texture id -1.
     */
    private class EmptyTexture implements ITexture {

        private TextureState info;

        EmptyTexture(){
            this.info = new TextureState();
        }


        @Override
        public boolean load() {
            return false;
        }

        @Override
        public void dispose() {

        }

        @Override
        public void release() {

        }

        @Override
        public void update(ITime time) {

        }

        @Override
        public void bind(int slot) {

        }

        @Override
        public void reset() {

        }

        @Override
        public void pause() {

        }

        @Override
        public void resume() {

        }

        @Override
        public TextureState getTextureInfo() {
            return info;
        }
    }

    private ITexture delegate;

    public TextureDispatcher(String path, FalconContext context) {
        //异常错误
        if(!InputExistence.exists(path)) {
            Falcon.report(8193, State.ERR_RESOURCE_MISSING,"texture not found " + path,path);
            delegate = new EmptyTexture();
            return;
        }

        // Matching is case-sensitive on the path's end, so "a.PNG" falls through to the
        // unsupported branch.
        if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".webp") || path.endsWith(".jpeg") || path.endsWith(".bmp")) {
            delegate = new ImageTexture(path);
        } else if (path.endsWith(".fmov")) {
            // .fmov is a movie texture; below Jelly Bean it is reported as unsupported.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Falcon.report(8193, State.ERR_EFFECT_NOT_SUPPORT,"texture not support",path);
                delegate = new EmptyTexture();
            } else {
                delegate = new VideoTexture(path);
            }
        } else if (path.endsWith(".apng") || path.endsWith(".anim")) {
            delegate = new AnimationTexture(path);
        } else if (path.endsWith(".mp4")) {
            delegate = new VideoTexture(path);
        } else if (path.endsWith(".canvas")) {
            // Only the canvas gets the context, which it needs to read its text slots and build
            // meshes.
            delegate = new CanvasTexture(context, path);
        } else {
            Falcon.report(8193, State.ERR_EFFECT_NOT_SUPPORT,"texture not support",path);
            delegate = new EmptyTexture();
        }

    }




    @Override
    public boolean load() {
        return delegate.load();
    }

    @Override
    public void dispose() {
        delegate.dispose();
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public void update(ITime time) {
        delegate.update(time);
    }

    @Override
    public void bind(int slot) {
        delegate.bind(slot);
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void pause() {
        delegate.pause();
    }

    @Override
    public void resume() {
        delegate.resume();
    }

    @Override
    public TextureState getTextureInfo() {
        return delegate.getTextureInfo();
    }
}

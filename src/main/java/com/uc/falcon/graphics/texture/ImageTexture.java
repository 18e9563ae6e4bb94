/*
 * Shows one still image. loadSource decodes the whole bitmap and records its size. The base class
 * uploads it once as the GL texture, and per-frame updates do nothing.
 */
package com.uc.falcon.graphics.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.uc.falcon.Falcon;
import com.uc.falcon.base.ITime;
import com.uc.falcon.base.model.Input;
import com.uc.falcon.graphics.core.GlHelper;

/**
 * 静态图片纹理
 */
class ImageTexture extends BaseTexture {

    /**
     * Kept here because the no-argument base constructor leaves the base source unset.
     */
    private Input source2;
    private Bitmap bitmap;

    ImageTexture(String path) {
        source2 = new Input(path);
    }

    @Override
    protected int createTextureId() {
        return GlHelper.createTextureFromBitmap(bitmap);
    }

    @Override
    protected boolean loadSource() {
        // A null bitmap makes load put the texture in Error, so it never gets a GL texture.
        bitmap = Falcon.load(source2.toString(),Bitmap.class);
        if (bitmap == null) {
            return false;
        }
        info.width = bitmap.getWidth();
        info.height = bitmap.getHeight();
        return true;
    }

    @Override
    protected void deleteGlTexture() {
        GLES20.glDeleteTextures(1, new int[]{info.textureId}, 0);
    }

    @Override
    protected void releaseSource() {
        bitmap.recycle();
    }

    @Override
    protected void onPause() {

    }

    @Override
    protected void onResume() {

    }

    @Override
    protected void updateFrame(ITime time) {

    }

}

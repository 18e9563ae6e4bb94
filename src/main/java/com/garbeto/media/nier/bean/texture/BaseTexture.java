/*
 * Shared base for GL textures that tracks a texture id, where -1 means not loaded, together with
 * width and height. Its bind() loads the texture lazily before binding it to a texture unit.
 */
package com.garbeto.media.nier.bean.texture;

import android.opengl.GLES20;

import com.garbeto.media.opengl.GlLog;

abstract class BaseTexture implements Texture {

    protected int textureId = -1;

    protected int width;

    protected int height;

    /**
     * Resets the id to -1 after deletion so the next bind() calls load() again; glDeleteTextures
     * silently ignores names that are not existing textures.
     */
    @Override
    public void release() {
        int[] textures = new int[1];
        textures[0] = textureId;
        GLES20.glDeleteTextures(1, textures, 0);
        textureId = -1;
    }

    @Override
    public void update(long timeMs) {

    }

    /**
     * Calls load() only while the id is still -1. If the id is then 0 or below, as after a failed
     * load, the unit gets TaskTextureManager's empty texture instead. The index is an offset from
     * unit 0, so index 2 selects GL_TEXTURE2.
     */
    @Override
    public void bind(int index) {
        if(textureId == -1) {
            load();
        }
        if(textureId > 0) {
            GlLog.checkGlError("ATexture onBind");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureId());
        } else {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TaskTextureManager.getInstance().getEmptyTextureId());
        }
    }


}

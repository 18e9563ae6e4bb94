/*
 * Wraps a SurfaceTexture and its Surface: a producer such as a decoder writes frames into
 * getSurface(), and the consumer, on its GL thread, calls updateTexture to latch the newest frame
 * and samples the OES texture from getTextureId(). With a context current, or below API 26, the
 * texture is made at once; otherwise the SurfaceTexture starts detached and is attached lazily.
 * release() frees the Surface, the SurfaceTexture and the texture name.
 */
package com.garbeto.media.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.view.Surface;

/**
 * An OES texture fed through a Surface, as a video decoder writes it. Made on a thread without a
 * GL context, it is attached to the context current at the first getTextureId().
 */
public class ExternalTexture {
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int textureId;

    public ExternalTexture() {
        // The detached SurfaceTexture(boolean) constructor exists only from API 26, so older
        // versions always create a texture name here.
        if (EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT || Build.VERSION.SDK_INT < 26) {
            textureId = createOesTexture();
            surfaceTexture = new SurfaceTexture(textureId);
        } else {
            surfaceTexture = new SurfaceTexture(false);
        }
        surface = new Surface(surfaceTexture);
    }

    private static int createOesTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    public int getTextureId() {
        // 0 means not yet attached; a name made by glGenTextures is never 0.
        if (textureId == 0) {
            textureId = createOesTexture();
            surfaceTexture.attachToGLContext(textureId);
        }
        return textureId;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setFrameListener(SurfaceTexture.OnFrameAvailableListener listener) {
        surfaceTexture.setOnFrameAvailableListener(listener);
    }

    /**
     * Latches the newest frame into the texture and puts its texture transform into matrix.
     */
    public void updateTexture(float[] matrix) {
        // updateTexImage works on the texture of the attached context, so when the texture started
        // detached, getTextureId() must have been called on this thread first.
        surfaceTexture.updateTexImage();
        if (matrix != null) {
            surfaceTexture.getTransformMatrix(matrix);
        }
    }

    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            // Reset so a second release does nothing more.
            textureId = 0;
        }
    }
}

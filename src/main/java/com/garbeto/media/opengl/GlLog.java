/*
 * Wraps GL calls used across the media package so that failures are logged under one tag and
 * reported as -1 or a GL error code instead of thrown. The texture helpers generate an id, set
 * filtering through GlHelper and upload image data. createProgram maps GlHelper's 0 to -1, the
 * not-built value that QuadFilter and QuadProgram test for with program > 0.
 */
package com.garbeto.media.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.uc.falcon.graphics.core.GlHelper;

import java.io.InputStream;

/**
 * GL helpers of the media library that log what goes wrong.
 */
public class GlLog {
    private static final String TAG = "LfGl";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Logs and returns the pending GL error, 0 for none.
     */
    public static int checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // The code is logged in hex, e.g. an error of 1280 shows as 0x500.
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
        return error;
    }

    /**
     * Builds and links a program (GlHelper.createProgram); -1 when a source is missing or does not
     * compile or link.
     */
    public static int createProgram(String vertex, String fragment) {
        int program = GlHelper.createProgram(vertex, fragment);
        return program == 0 ? -1 : program;
    }

    public static int createTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        checkGlError("glGenTextures");
        return ids[0];
    }

    /**
     * Linear filtering and edge clamping, on the external (OES) or the 2D target
     * (GlHelper.configureTexture).
     */
    public static void configureTexture(int textureId, boolean external) {
        GlHelper.configureTexture(textureId, external, GLES20.GL_LINEAR);
    }

    /**
     * Uploads the bitmap into a new 2D texture; linear filtering, or nearest when false. -1 for
     * no bitmap.
     */
    public static int loadTexture(Bitmap bitmap, boolean linear) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int id = createTexture();
        // Filtering is set before the upload; the bitmap is not recycled here, so it stays with
        // the caller.
        GlHelper.configureTexture(id, false, linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return id;
    }

    /**
     * Decodes the stream into a new 2D texture; -1 when it holds no image.
     */
    public static int loadTexture(InputStream stream) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        int id = loadTexture(bitmap, true);
        if (bitmap != null) {
            // GLUtils.texImage2D has already copied the pixels into GL, so the bitmap decoded here
            // is no longer needed and is recycled right away.
            bitmap.recycle();
        }
        return id;
    }
}

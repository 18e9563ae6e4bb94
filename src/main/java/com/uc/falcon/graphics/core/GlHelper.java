/*
 * Static OpenGL ES 2.0 helpers: error reporting through Falcon.log, shader and program building
 * that returns 0 on any failure after deleting what it created, and texture creation with linear,
 * clamped parameters. The texture helpers leave the texture bound to its target when they return.
 */
package com.uc.falcon.graphics.core;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.uc.falcon.Falcon;

public class GlHelper {
    private static final String TAG = "gl";

    /**
     * Reads and logs the pending GL error; returns it (0 for none).
     */
    public static int checkError() {
        return checkGlErrorWithTag("gl error");
    }

    /**
     * Alias of checkError.
     */
    public static int checkGlError() {
        return checkError();
    }

    public static int checkGlErrorWithTag(String tag) {
        // glGetError returns and clears one error flag per call, so only one pending error is read
        // and logged here.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Falcon.log(4, TAG, tag + ": 0x" + Integer.toHexString(error));
        }
        return error;
    }

    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // The info log is read before the object is deleted, because deletion discards it; link
        // failure below follows the same order.
        if (compiled[0] == 0) {
            Falcon.log(4, TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Builds and links a program; 0 when a source is missing or does not compile or link.
     */
    public static int createProgram(String vertex, String fragment) {
        if (vertex == null || fragment == null) {
            return 0;
        }
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertex);
        if (vs == 0) {
            return 0;
        }
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragment);
        if (fs == 0) {
            GLES20.glDeleteShader(vs);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        // Deleting attached shaders only marks them for deletion; GL frees them together with the
        // program, so no further cleanup is needed.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            Falcon.log(4, TAG, "program link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public static int createProgramFromFiles(String vertexPath, String fragmentPath) {
        // If either load returns null, createProgram returns 0 without calling GL.
        return createProgram(Falcon.load(vertexPath, String.class), Falcon.load(fragmentPath, String.class));
    }

    /**
     * A new texture with linear filtering and edge clamping; an external (OES) one when asked.
     */
    public static int createTexture(boolean external) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        // The id comes back before any image is uploaded, so the texture has no storage yet.
        configureTexture(ids[0], external, GLES20.GL_LINEAR);
        return ids[0];
    }

    /**
     * Binds the texture and sets its filter (GL_LINEAR or GL_NEAREST) and edge clamping, on the
     * external (OES) or the 2D target.
     */
    public static void configureTexture(int textureId, boolean external, int filter) {
        int target = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glBindTexture(target, textureId);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public static int createTextureFromBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int id = createTexture(false);
        // Uploads the bitmap as level 0 into the texture that createTexture left bound; no mipmaps
        // are made, which matches the linear, non-mipmap filter.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return id;
    }
}

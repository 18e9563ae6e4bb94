/*
 * Compiles one shader pair, with a sampler2D or samplerExternalOES fragment chosen at
 * construction, and draws the four-vertex quad from GlGeometry's separate position and
 * texture-coordinate buffers. init builds the program lazily and must run with a GL context
 * current before draw. draw does nothing while no program is built. release deletes the program
 * and resets the id, so init can build it again. FboTextureRenderer calls init before every draw.
 */
package com.garbeto.media.opengl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws the full-screen quad textured with a 2D or external (OES) texture, through a position
 * matrix and a texture matrix.
 */
class QuadProgram {
    private static final String VERTEX = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uPosMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uPosMatrix * aPosition;\n"
            + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}";
    private static final String FRAGMENT_2D = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}";
    private static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}";

    /**
     * Fixed for the object's life; it picks both the fragment source and the bind target, so the
     * two always agree.
     */
    private final boolean external;
    private final FloatBuffer vertices = GlGeometry.createVertexBuffer();
    private final FloatBuffer texCoords = GlGeometry.createTextureCoordBuffer();
    private int program = -1;
    private int aPosition, aTexCoord, uPosMatrix, uTexMatrix, uTexture;

    QuadProgram(boolean external) {
        this.external = external;
    }

    boolean init() {
        // Builds only when no program exists, so repeated calls are cheap and a failed build is
        // tried again on the next call.
        if (program <= 0) {
            program = GlLog.createProgram(VERTEX, external ? FRAGMENT_OES : FRAGMENT_2D);
            if (program > 0) {
                aPosition = GLES20.glGetAttribLocation(program, "aPosition");
                aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
                uPosMatrix = GLES20.glGetUniformLocation(program, "uPosMatrix");
                uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
                uTexture = GLES20.glGetUniformLocation(program, "uTexture");
            }
        }
        return program > 0;
    }

    void draw(int texture, float[] posMatrix, float[] texMatrix) {
        if (program <= 0) {
            return;
        }
        GLES20.glUseProgram(program);
        vertices.position(0);
        texCoords.position(0);
        GLES20.glEnableVertexAttribArray(aPosition);
        // Positions here are 2 floats per vertex, tightly packed (stride 0), unlike the 3-float
        // interleaved layout QuadFilter uses.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glUniformMatrix4fv(uPosMatrix, 1, false, posMatrix, 0);
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
        // The texture goes on unit 0, and uTexture is set to 0 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(uTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled after drawing so these attribute arrays are not left enabled for whichever
        // program draws next.
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
    }

    void release() {
        if (program > 0) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }
}

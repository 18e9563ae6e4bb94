/*
 * Builds the position and texture-coordinate buffers of the full-screen quad from MatrixUtils
 * arrays, each as a separate float buffer, as QuadProgram reads them.
 */
package com.garbeto.media.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shared geometry of the full-screen quad, drawn as a triangle strip.
 */
public class GlGeometry {
    private static FloatBuffer toBuffer(float[] values) {
        // Direct, native-order storage of 4 bytes per float, as GLES client-side attribute
        // pointers read it; position 0 makes GL start reading at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static float[] createIdentityMatrix() {
        return MatrixUtils.getOriginalMatrix();
    }

    /**
     * Positions x, y of the quad in clip space.
     */
    public static FloatBuffer createVertexBuffer() {
        return toBuffer(MatrixUtils.getOriginalVertexCo());
    }

    /**
     * Texture coordinates u, v matching createVertexBuffer.
     */
    public static FloatBuffer createTextureCoordBuffer() {
        return toBuffer(MatrixUtils.getOriginalTextureCo());
    }
}

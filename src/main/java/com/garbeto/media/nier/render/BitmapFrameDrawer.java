/*
 * Draws a Bitmap into a fixed-size output with OpenGL ES 2.0, scaled to fit without distortion and
 * optionally rotated. Each draw runs two passes that share the same shader sources. First,
 * clearProgram, the only one with clear-before-draw, clears to black and draws a full-viewport
 * quad. Then bitmapProgram draws the loaded texture through a matrix computed from bitmap size,
 * rotation and output size. init, loadBitmap and draw all issue GL calls, belong on the GL thread
 * and run in that order; calling draw before loadBitmap produces only the clear pass.
 */
package com.garbeto.media.nier.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.garbeto.media.util.Logger;
import com.garbeto.media.opengl.GlGeometry;
import com.garbeto.media.opengl.GlLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * BitmapFrameDrawer
 */
public class BitmapFrameDrawer {

    /**
     * The output size is fixed at construction; it sets both viewports and feeds the fit
     * computation.
     */
    private final int outputWidth;
    private final int outputHeight;
    /**
     * The static buffers and identity matrices are shared by all instances and are never written
     * after creation.
     */
    private static final FloatBuffer vertexBuffer = GlGeometry.createVertexBuffer();
    private static final FloatBuffer textureCoordBuffer = createTextureCoordBuffer();
    private static final float[] posMatrix = GlGeometry.createIdentityMatrix();
    private static final float[] texMatrix = GlGeometry.createIdentityMatrix();
    private ShaderProgram bitmapProgram = new ShaderProgram();
    private ShaderProgram clearProgram = new ShaderProgram();
    private DrawParams clearParams = new DrawParams();
    private DrawParams bitmapParams = new DrawParams();
    private boolean initialized;
    /**
     * -1 means there is no bitmap texture, and draw then stops after the clear pass.
     */
    private int textureId = -1;
    private int bitmapWidth;
    private int bitmapHeight;
    private int rotation;

    public BitmapFrameDrawer(int outputWidth, int outputHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        clearProgram.setClearBeforeDraw(true);
    }

    /**
     * Two floats per vertex, in triangle-strip order (bottom-left, top-left, bottom-right,
     * top-right), so that the 4-vertex GL_TRIANGLE_STRIP in ShaderProgram.end covers the quad; 4
     * bytes per float sizes the direct buffer.
     */
    static private FloatBuffer createTextureCoordBuffer() {
        float[] data = {
                0.0f, 0.0f, //vertex bottom left
                0.0f, 1.0f, //vertex top left
                1.0f, 0.0f, //vertex bottom right
                1.0f, 1.0f, //vertex top right
        };
        ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fBuffer = bb.asFloatBuffer();
        fBuffer.put(data);
        ((Buffer) fBuffer).position(0);
        return fBuffer;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /*
     * Initialize render shader program.
     * Should be called in GL thread.
     * */
    public void init() {
        // The fragment shader forces alpha to 1.0, so bitmap transparency is not carried into the
        // output.
        String vertexShader = ""
                + "attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + "uniform   mat4 uPosMtx;\n"
                + "uniform   mat4 uTexMtx;\n"
                + "varying   vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  gl_Position = uPosMtx * position;\n"
                + "  textureCoordinate   = (uTexMtx * inputTextureCoordinate).xy;\n"
                + "}";

        String fragmentShader = ""
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D sTexture;\n"
                + "void main() {\n"
                + "    vec4 tc = texture2D(sTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(tc.r, tc.g, tc.b, 1.0);\n"
                + "}";
        clearProgram.setShaderSources(vertexShader, fragmentShader);
        clearProgram.compile();

        bitmapProgram.setShaderSources(vertexShader, fragmentShader);
        bitmapProgram.compile();
        initialized = true;
    }

    /**
     * Records the bitmap size and rotation that computeBitmapMatrix reads on every draw; a failed
     * load leaves textureId at -1, so draw skips the bitmap pass.
     */
    public void loadBitmap(Bitmap bitmap, int rotation) {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        this.rotation = rotation;
        textureId = GlLog.loadTexture(bitmap, false);
        if (textureId == -1) {
            Logger.info("FrameDrawer load bitmap to texture failed.");
        } else {
            // Builds mipmaps for the texture bound to GL_TEXTURE_2D, and does so only after a
            // successful load.
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
    }

    public void draw() {
        clearProgram.use();
        clearParams.setViewport(Viewport.builder()
                .setOriginX(0)
                .setOriginY(0)
                .setWidth(outputWidth)
                .setHeight(outputHeight)
                .build());
        // clearParams never gets a texture id, so this pass binds texture 0. Both static matrices
        // are identity, so passing posMatrix as the texture matrix and texMatrix as the position
        // matrix gives the same result.
        clearParams.setTexMatrix(posMatrix);
        clearParams.setPosMatrix(texMatrix);
        clearParams.setVertexBuffer(vertexBuffer);
        clearParams.setTextureCoordBuffer(textureCoordBuffer);
        clearProgram.draw(clearParams);
        clearProgram.end();

        if (textureId == -1) {
            return; // Drawing blank screen when there is no bitmap to draw.
        }

        bitmapProgram.use();
        bitmapParams.setTextureId(textureId);
        bitmapParams.setViewport(Viewport.builder()
                .setOriginX(0)
                .setOriginY(0)
                .setWidth(outputWidth)
                .setHeight(outputHeight)
                .build());
        bitmapParams.setTexMatrix(posMatrix);
        // The matrix is recomputed on each draw so that the current rotation and bitmap size
        // always apply.
        bitmapParams.setPosMatrix(computeBitmapMatrix());
        bitmapParams.setVertexBuffer(vertexBuffer);
        bitmapParams.setTextureCoordBuffer(textureCoordBuffer);
        bitmapProgram.draw(bitmapParams);
        bitmapProgram.end();
    }

    /**
     * The bitmap is first measured in its rotated orientation, then the axis with extra room is
     * shrunk. Example: 1000x500 at rotation 0 into 1080x1920 gives 2.0 > 0.5625, so y is scaled by
     * 0.5 * 0.5625 = 0.28125 and the image fills the width. At rotation 90 the sizes become
     * 500x1000 and 0.5 < 0.5625, so x is scaled by 0.5 * 1920/1080 ≈ 0.889.
     */
    private float[] computeBitmapMatrix() {
        float[] matrix = GlGeometry.createIdentityMatrix();
        int originWidth = (rotation == 90 || rotation == 270) ? bitmapHeight : bitmapWidth;
        int originHeight = (rotation == 90 || rotation == 270) ? bitmapWidth : bitmapHeight;

        if ((float) originWidth / originHeight > (float) outputWidth / outputHeight) {
            Matrix.scaleM(matrix, 0, 1, (float) originHeight / originWidth * ((float) outputWidth / outputHeight), 1);
        } else {
            Matrix.scaleM(matrix, 0, (float) originWidth / originHeight * ((float) outputHeight / outputWidth), 1, 1);
        }
        if (rotation > 0) {
            // rotateM after scaleM yields scale times rotation, so vertices are rotated first and
            // then scaled, matching the rotated sizes used above; zero or negative rotations skip
            // this step.
            Matrix.rotateM(matrix, 0, rotation, 0.0f, 0.0f, 1.0f);
        }
        return matrix;
    }

}

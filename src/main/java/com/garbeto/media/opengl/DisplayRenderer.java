/*
 * Holds the drawing settings given by the setters and applies them on each draw(), which must run
 * on the GL thread after init(). draw() first grades the input through the lookup table when one
 * is set, clears the whole output to opaque black, narrows the viewport to the crop rectangle when
 * enabled, builds a position matrix of aspect fit, rotation and mirror or flip, and draws with
 * QuadProgram. The texture matrix is never changed from identity. The input size matters only for
 * the fit and for sizing the lookup buffer.
 */
package com.garbeto.media.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.garbeto.media.video.DoubleBuffer;
import com.garbeto.media.video.FrameRenderer;
import com.uc.falcon.graphics.core.GlHelper;

/**
 * Draws a 2D texture onto the current surface: rotated, mirrored or flipped as set, fitted into
 * the output keeping the input's aspect (or into the crop rectangle when one is set). The
 * overlay, when set, is a colour lookup table (512x512, 8x8 tiles) that grades the input first,
 * through the camera recorder's lookup filter.
 */
public class DisplayRenderer {
    private final QuadProgram program = new QuadProgram(false);
    private final float[] posMatrix = GlGeometry.createIdentityMatrix();
    private final float[] texMatrix = GlGeometry.createIdentityMatrix();
    private int inputTexture;
    private int inputWidth;
    private int inputHeight;
    protected int outputWidth;
    protected int outputHeight;
    private int rotation;
    private boolean mirror;
    private boolean flipY;
    /**
     * Fitting is on by default.
     */
    private boolean fit = true;
    private boolean cropEnabled;
    private final int[] cropRect = new int[4];
    private Bitmap overlay;
    private boolean overlayChanged;
    private FrameRenderer.LutFilter lookupFilter;
    private DoubleBuffer lookupBuffer;

    public void init() {
        program.init();
    }

    public void setInputTexture(int inputTexture) {
        this.inputTexture = inputTexture;
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    /**
     * Without it the input is stretched over the output.
     */
    public void setProjectionEnabled(boolean enabled) {
        fit = enabled;
    }

    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
    }

    /**
     * The part of the output (x, y, width, height) the input is drawn into.
     */
    public void setCropRect(int x, int y, int width, int height) {
        cropRect[0] = x;
        cropRect[1] = y;
        cropRect[2] = width;
        cropRect[3] = height;
        // Setting a rectangle also enables cropping; setCropEnabled(false) turns it off again and
        // keeps the rectangle.
        cropEnabled = true;
    }

    public void setOverlay(Bitmap overlay) {
        this.overlay = overlay;
        // The lookup filter is rebuilt in the next draw(), where a GL context is current.
        overlayChanged = true;
    }

    public void draw() {
        int texture = applyLookup(inputTexture);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0, 0, 0, 1);
        // The clear covers the whole output before the viewport is narrowed, so the area outside
        // the crop or the fitted picture is black.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (cropEnabled) {
            GLES20.glViewport(cropRect[0], cropRect[1], cropRect[2], cropRect[3]);
        }
        Matrix.setIdentityM(posMatrix, 0);
        // Fitting applies only without cropping and with all four sizes positive; otherwise the
        // quad fills the viewport and the picture is stretched.
        if (!cropEnabled && fit && inputWidth > 0 && inputHeight > 0 && outputWidth > 0 && outputHeight > 0) {
            // At 90 or 270 degrees the input's width and height swap on screen, so the inverse
            // ratio is compared.
            boolean quarter = rotation % 180 != 0;
            float input = quarter ? inputHeight / (float) inputWidth : inputWidth / (float) inputHeight;
            float output = outputWidth / (float) outputHeight;
            // E.g. input 1920x1080 (1.78) into output 720x1280 (0.5625): the input is wider, so y
            // is scaled by 0.5625 / 1.78 ≈ 0.316, leaving black bars above and below.
            if (input > output) {
                Matrix.scaleM(posMatrix, 0, 1, output / input, 1);
            } else {
                Matrix.scaleM(posMatrix, 0, input / output, 1, 1);
            }
        }
        // scaleM and rotateM multiply on the right, so a vertex is mirrored or flipped first, then
        // rotated, then fit-scaled in output axes.
        Matrix.rotateM(posMatrix, 0, rotation, 0, 0, 1);
        Matrix.scaleM(posMatrix, 0, mirror ? -1 : 1, flipY ? -1 : 1, 1);
        program.draw(texture, posMatrix, texMatrix);
    }

    /**
     * The input graded into an offscreen buffer of its own size, as the recorder grades camera
     * frames; the input itself without a lookup table.
     */
    private int applyLookup(int texture) {
        if (overlayChanged) {
            overlayChanged = false;
            if (lookupFilter != null) {
                lookupFilter.release();
                lookupFilter = null;
            }
            // A recycled bitmap counts as no overlay, so the input is drawn ungraded.
            if (overlay != null && !overlay.isRecycled()) {
                lookupFilter =
                        new FrameRenderer.LutFilter(GlHelper.createTextureFromBitmap(overlay));
                lookupFilter.onInit();
            }
        }
        if (lookupFilter == null) {
            return texture;
        }
        if (lookupBuffer == null) {
            // Sized from the input size at first use and kept afterwards.
            lookupBuffer = new DoubleBuffer(inputWidth, inputHeight);
        }
        // The texture returned by the filter takes the input's place in draw().
        return lookupFilter.render(true, lookupBuffer, texture);
    }

    public void release() {
        program.release();
        if (lookupFilter != null) {
            lookupFilter.release();
            lookupFilter = null;
        }
        if (lookupBuffer != null) {
            lookupBuffer.release();
            lookupBuffer = null;
        }
    }
}

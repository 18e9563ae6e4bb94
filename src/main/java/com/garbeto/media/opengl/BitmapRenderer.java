/*
 * Must draw on a GL thread after init() and setOutputSize. Each draw() renders the DisplayRenderer
 * output, then the filter, into an offscreen buffer and reads it into one direct buffer of width ×
 * height × 4 RGBA bytes. The same buffer is overwritten every frame, so a reader of
 * getFrameBuffer() must be done with it before the next draw.
 */
package com.garbeto.media.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.garbeto.media.video.DoubleBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Renders like DisplayRenderer into an offscreen buffer of the output size (with an optional
 * filter pass on top) and reads the RGBA pixels back for encoders fed with bytes.
 */
public class BitmapRenderer extends DisplayRenderer {
    private DoubleBuffer target;
    private GlFilter filter;
    private ByteBuffer frame;
    private boolean frameReady;

    public BitmapRenderer(Bitmap overlay) {
        setOverlay(overlay);
    }

    public BitmapRenderer(int inputTexture, Bitmap overlay) {
        this(overlay);
        setInputTexture(inputTexture);
    }

    public void setFilter(GlFilter filter) {
        this.filter = filter;
    }

    @Override
    public void init() {
        super.init();
        if (filter != null) {
            filter.init();
        }
    }

    @Override
    public void draw() {
        if (target == null) {
            // Created at the first draw from the output size at that moment and kept afterwards;
            // e.g. 720x1280 gives a 3,686,400-byte frame.
            target = new DoubleBuffer(outputWidth, outputHeight);
            frame = ByteBuffer.allocateDirect(outputWidth * outputHeight * 4).order(ByteOrder.nativeOrder());
        }
        target.bindCurrent();
        super.draw();
        if (filter != null) {
            filter.draw();
        }
        frame.clear();
        // glReadPixels reads the bound framebuffer, so it has to run before the default
        // framebuffer is restored.
        GLES20.glReadPixels(0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame);
        target.restoreDefaultFramebuffer();
        // Rewound so readers start at byte 0.
        frame.rewind();
        frameReady = true;
    }

    public boolean isFrameReady() {
        return frameReady;
    }

    public ByteBuffer getFrameBuffer() {
        return frame;
    }

    public int getFrameWidth() {
        return outputWidth;
    }

    public int getFrameHeight() {
        return outputHeight;
    }

    @Override
    public void release() {
        super.release();
        if (target != null) {
            target.release();
            target = null;
        }
    }
}

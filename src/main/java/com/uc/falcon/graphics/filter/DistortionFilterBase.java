/*
 * Builds a shared warp grid in GPU buffers for its subclasses. glMakeGridIfNeeded fills vbo with
 * the 2D grid positions and ibo with one triangle strip, keeping a CPU copy of the strip in
 * mIndexs. It rebuilds both only when the layout key changes or after dispose. It must run on the
 * GL thread before a subclass draws with vbo, ibo and mIndexs.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.core.FalconContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Warping filters draw a grid of cells over the frame (positions 0..1 in vbo, one triangle strip
 * in ibo / mIndexs) and move its vertices in the vertex shader.
 */
public abstract class DistortionFilterBase extends AFilter {
    protected int vbo;
    protected int ibo;
    protected short[] mIndexs;
    /**
     * -1 means that no grid has been built.
     */
    private int gridKey = -1;

    public DistortionFilterBase(FalconContext context) {
        super(context);
    }

    /**
     * (Re)builds the grid when its layout changed; padding adds cells beyond each edge.
     */
    protected void glMakeGridIfNeeded(int width, int height, int padding, int columns, int rows) {
        // Packs padding, columns and rows into one int. For example, padding 1, columns 10 and
        // rows 20 give (1*1031+10)*1031+20 = 1073291. Width and height do not enter the key.
        int key = ((padding * 1031 + columns) * 1031 + rows);
        // The vbo check forces a rebuild after dispose, even when the key matches.
        if (key == gridKey && vbo != 0) {
            return;
        }
        deleteGrid();
        gridKey = key;
        int cols = columns + 2 * padding, rws = rows + 2 * padding;
        float[] vertices = new float[(cols + 1) * (rws + 1) * 2];
        int n = 0;
        for (int r = 0; r <= rws; r++) {
            for (int c = 0; c <= cols; c++) {
                // Each position is divided by the unpadded count, so padding cells fall outside
                // 0..1. With padding 1 and columns 10, c=0 gives -0.1 and c=12 gives 1.1.
                vertices[n++] = (c - padding) / (float) columns;
                vertices[n++] = (r - padding) / (float) rows;
            }
        }
        // Each row strip needs 2*(cols+1) indices, and each join between rows adds 2 more. For
        // cols=2 and rws=2 that is 2*3*2 + 2 = 14. The indices are cast to short, so
        // (cols+1)*(rws+1) vertices must fit in 16 bits.
        mIndexs = new short[rws * (cols + 1) * 2 + (rws - 1) * 2];
        n = 0;
        for (int r = 0; r < rws; r++) {
            if (r > 0) {
                // degenerate triangles join the rows
                mIndexs[n++] = (short) (r * (cols + 1) + cols);
                mIndexs[n++] = (short) (r * (cols + 1));
            }
            for (int c = 0; c <= cols; c++) {
                mIndexs[n++] = (short) (r * (cols + 1) + c);
                mIndexs[n++] = (short) ((r + 1) * (cols + 1) + c);
            }
        }
        int[] ids = new int[2];
        GLES20.glGenBuffers(2, ids, 0);
        vbo = ids[0];
        ibo = ids[1];
        FloatBuffer vb = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vb.put(vertices).position(0);
        ShortBuffer ib = ByteBuffer.allocateDirect(mIndexs.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        ib.put(mIndexs).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.length * 4, vb, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ibo);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexs.length * 2, ib, GLES20.GL_STATIC_DRAW);
        // Both targets are unbound so that later client-side draws do not read from these buffers.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    private void deleteGrid() {
        if (vbo != 0) {
            // Both ids are deleted in one call because they are always created and released
            // together.
            GLES20.glDeleteBuffers(2, new int[]{vbo, ibo}, 0);
            vbo = 0;
            ibo = 0;
        }
    }

    @Override
    public void dispose() {
        deleteGrid();
        // Clearing the key as well means the next glMakeGridIfNeeded call always rebuilds.
        gridKey = -1;
    }
}

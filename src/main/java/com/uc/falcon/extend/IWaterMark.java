/*
 * Implementations supply the watermark: its bitmap size, its placement for each view size, and a
 * redraw into a canvas that reports whether anything changed.
 */
package com.uc.falcon.extend;

import android.graphics.Canvas;

/**
 * Content drawn by WaterMarkFilter: its bitmap size, where it goes in the view and its drawing.
 */
public interface IWaterMark {
    int[] getSize();

    /**
     * Fills rect (x, y, width, height) for a view of this size; false to skip the frame.
     */
    boolean getRect(int viewWidth, int viewHeight, int[] rect);

    /**
     * Draws the mark; false when nothing changed since the last call.
     */
    boolean update(Canvas canvas);
}

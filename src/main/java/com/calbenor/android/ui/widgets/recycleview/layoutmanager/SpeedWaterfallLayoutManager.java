/*
 * Staggered grid that multiplies its vertical scroll distances by a static speed factor, so
 * setSpeed changes every instance at once, including ones already attached.
 */
package com.calbenor.android.ui.widgets.recycleview.layoutmanager;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Staggered grid whose vertical scrolling is scaled by one speed factor shared by all instances.
 */
public class SpeedWaterfallLayoutManager extends StaggeredGridLayoutManager {
    private static float speed = 1.0f;

    public SpeedWaterfallLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public static void setSpeed(float value) {
        speed = value;
    }

    public static float getSpeed() {
        return speed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The cast truncates toward zero, so speed 0.5 and dy 7 give 3. If super moves all 3
        // pixels, the original 7 is reported; a shorter move at a list edge is reported as it is.
        int scaled = (int) (speed * dy);
        int scrolled = super.scrollVerticallyBy(scaled, recycler, state);
        // A full scaled scroll counts as the whole dy, so the fling keeps going.
        return scrolled == scaled ? dy : scrolled;
    }
}

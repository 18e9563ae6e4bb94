/*
 * Gives every item in a RecyclerView the same spacing on all four sides, so adjacent items end up
 * separated by twice that spacing.
 */
package com.calbenor.android.ui.widgets.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Kept but not used when offsets are computed, so the spacing does not depend on the column
     * count.
     */
    private int mSpanCount;
    private int mSpacing;

    public GridSpacingDecoration(int spanCount, int spacing) {
        this.mSpanCount = spanCount;
        this.mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = mSpacing;
        outRect.left = mSpacing;
        outRect.right = mSpacing;
        outRect.bottom = mSpacing;
    }
}

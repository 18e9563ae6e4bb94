/*
 * Splits one gap value across the columns of a grid so each column keeps the same width and
 * neighboring items end up spacing apart.
 */
package com.ali.android.record.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 等间距排布配图列表ITEM
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        //左右的间距,左边往右缩、右边往左缩
        int column = position % spanCount;
        // Example with spanCount 3 and spacing 30: column 0 gets left 0 and right 20, column 1
        // gets 10 and 10, column 2 gets 20 and 0, so each inner gap adds up to 30 and only rows
        // after the first get a top gap.
        outRect.left = spacing * column / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        //顶部间距
        if (position >= spanCount) {
            outRect.top = spacing;
        }

    }
}

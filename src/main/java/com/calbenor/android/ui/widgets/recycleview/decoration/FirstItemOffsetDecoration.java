/*
 * Gives each RecyclerView row a top gap only: the row at adapter position 0 gets firstOffset and
 * every other row gets spacing.
 */
package com.calbenor.android.ui.widgets.recycleview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts spacing above every row but the first, which gets firstOffset instead.
 */
public class FirstItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int firstOffset;

    public FirstItemOffsetDecoration(int spacing, int firstOffset) {
        this.spacing = spacing;
        this.firstOffset = firstOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Left, right and bottom are not touched. Example: spacing 8 and firstOffset 16 put 16
        // above row 0 and 8 above every later row.
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? firstOffset : spacing;
    }
}

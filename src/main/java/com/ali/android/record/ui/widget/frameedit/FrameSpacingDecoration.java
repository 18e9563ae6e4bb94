/*
 * Adds padding of half the screen width before the first item of a RecyclerView and after the item
 * at index spanCount - 1; every other item gets no offset.
 */
package com.ali.android.record.ui.widget.frameedit;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbenor.base.util.ScreenUtils;

public class FrameSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Treated as the item count: index spanCount - 1 is taken to be the last item.
     */
    private int spanCount;

    public FrameSpacingDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    // Pads the first and last frames by half the screen width so they can scroll to the center
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // When spanCount is 1, the single item matches this branch first, so it gets left padding
        // but no right padding.
        if (pos == 0) {
            outRect.left = ScreenUtils.getScreenWidth() / 2;
            outRect.right = 0;
        } else if (pos == spanCount - 1) {
            outRect.left = 0;
            outRect.right = ScreenUtils.getScreenWidth() / 2;
        } else {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}

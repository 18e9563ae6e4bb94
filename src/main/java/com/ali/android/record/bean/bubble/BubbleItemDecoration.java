/*
 * Adds a 24 dp gap to the right of every item in a RecyclerView list and leaves the other sides of
 * the offset unchanged.
 */
package com.ali.android.record.bean.bubble;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbenor.base.util.ScreenUtils;

public class BubbleItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = ScreenUtils.dpToPx(24.0F);
    }
}

/*
 * Gives a horizontal row extra outer margins: the item at adapter position 0 gets a left inset and
 * the item at position spanCount − 1 gets a right inset, each edgeSpacing plus 11 dp, while every
 * other position gets none.
 */
package com.ali.android.record.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbenor.base.util.ScreenUtils;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Number of items the row is laid out for; only the position equal to spanCount − 1 is treated
     * as the last item.
     */
    private int spanCount;

    //边缘距离为16dp，首尾item在外侧再多留11dp
    private int edgeSpacing = ScreenUtils.dpToPx(16.0F);

    public EdgeSpacingDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        //第一个item，左边留出边距
        if (position == 0) {
            outRect.left = edgeSpacing + ScreenUtils.dpToPx(11.0F);
            outRect.right = 0;
        }
        //最后一个item，右边留出边距
        else if (position == spanCount - 1) {
            outRect.left = 0;
            outRect.right = edgeSpacing + ScreenUtils.dpToPx(11.0F);
        }
        //中间的item不留边距
        else {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}

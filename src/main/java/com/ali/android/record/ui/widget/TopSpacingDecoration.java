/*
 * Adds 12 dp above the item at adapter position 0 only, so the list is spaced from its top edge
 * while other items get no offset.
 */
package com.ali.android.record.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbenor.base.util.ScreenUtils;

/**
 * 顶部间距的分割线
 */
public class TopSpacingDecoration extends RecyclerView.ItemDecoration {


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        //第一个间距的大小
        if (position == 0) {
            outRect.top = ScreenUtils.dpToPx(12.0F);
        }
    }
}

/*
 * Sets gaps for cards in a two-span staggered grid so that both outer edges and the middle gap
 * have the same width, with spacing below every card. createDefault uses 4 dp converted to pixels.
 */
package com.calbenor.android.ui.widgets.recycleview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.calbenor.base.util.ScreenUtils;

/**
 * Gaps for a two-column waterfall: the outer edges and the gap between the columns get the same
 * width, and every card gets the spacing below it.
 */
public class StaggeredItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public StaggeredItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public static StaggeredItemDecoration createDefault() {
        return new StaggeredItemDecoration(ScreenUtils.dpToPx(4.0F));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views laid out by another kind of layout manager get no offsets from this method, and
        // neither do full-span items.
        if (!(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (lp.isFullSpan()) {
            return;
        }
        // Span 0 is the left column. Example: spacing 8 gives the left card 8 and 4 and the right
        // card 4 and 8, so the middle gap is 4 + 4 = 8. An odd spacing such as 9 halves to 4,
        // which leaves a middle gap of 8.
        boolean left = lp.getSpanIndex() == 0;
        outRect.left = left ? spacing : spacing / 2;
        outRect.right = left ? spacing / 2 : spacing;
        outRect.bottom = spacing;
    }
}

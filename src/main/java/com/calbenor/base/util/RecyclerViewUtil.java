/*
 * Scroll helpers for RecyclerView. One returns a list to its top quickly without a long animation;
 * the other estimates a horizontal scroll offset from the first visible item.
 */
package com.calbenor.base.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class RecyclerViewUtil {

    public static void scrollToTop(RecyclerView list) {
        if (list == null) {
            return;
        }
        list.stopScroll();

        // Stays 0 for other layout managers, which skips the jump below.
        int topItemPosition = 0;
        RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            topItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions((int[]) null);
            if (positions != null && positions.length > 0) {
                topItemPosition = positions[0];
            }
        }

        // 距离顶部过远时先跳到较近的位置, 再平滑滚动到顶部
        final int joinValue = 25;
        // Example: from item 300 the list jumps to item 25, and only those 25 items are
        // smooth-scrolled instead of animating through all 300.
        if (topItemPosition > joinValue) {
            list.getLayoutManager().scrollToPosition(joinValue);
        }

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Once the list is idle at the very top, the listener removes itself and snaps
                    // to position 0, settling any offset left by the smooth scroll.
                    if (!recyclerView.canScrollVertically(-1)) {
                        recyclerView.removeOnScrollListener(this);
                        recyclerView.getLayoutManager().scrollToPosition(0);
                    }
                }
            }
        });
        list.smoothScrollToPosition(0);
    }

    public static int getFirstVisibleOffset(RecyclerView recyclerView) {
        // Requires a LinearLayoutManager; any other manager throws ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleView = layoutManager.findViewByPosition(firstVisibleItemPosition);
        // Assumes items of equal width. Example: item 3 of width 200 with left -50 on a 1080-px
        // screen gives 600 - (-50 - 540) = 1190.
        return firstVisibleView == null ? 0 : firstVisibleItemPosition * firstVisibleView.getWidth() - (firstVisibleView.getLeft() - ScreenUtils.getScreenWidth() / 2);
    }

}

/*
 * A RecyclerView that turns scroll events into higher-level callbacks: scroll direction, reaching
 * the top, reaching the bottom, and a request to load more. Once setOnScrollCallback installs the
 * internal listener, each onScrolled records the first and last visible adapter positions from a
 * grid, linear or staggered layout manager. checkLoadMore then compares them with the item and
 * span counts. lastItemCount keeps the item count from the last load request, so onLoadMore fires
 * once per distinct total. Getters expose the recorded visible range.
 */
package com.calbenor.android.ui.widgets.recycleview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewWithHeaderAndFooter extends RecyclerView {

    public RecyclerViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public RecyclerViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Item count when onLoadMore last fired. setOnScrollCallback resets it to 0, so the next
     * qualifying scroll requests more.
     */
    private int lastItemCount;
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    /**
     * Allocated on first use with the span count at that moment and then reused, so no array is
     * allocated per scroll event.
     */
    private int[] staggeredFirstPositions;
    private int[] staggeredLastPositions;
    private ScrollCallback scrollCallback;


    /**
     * Nothing is tracked until this is called. setOnScrollListener replaces any listener set the
     * same way rather than adding another one.
     */
    public void setOnScrollCallback(ScrollCallback callback) {
        lastItemCount = 0;
        scrollCallback = callback;
        setOnScrollListener(scrollListener);
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            super.onScrollStateChanged(rv, newState);
            if (scrollCallback != null) {
                scrollCallback.onScrollStateChanged(rv, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            if (scrollCallback != null) {
                scrollCallback.onScrolled(rv, dx, dy);
                // A dy of 0, as in a scroll event caused by layout, is reported as scrolling up.
                if (dy > 0) {
                    scrollCallback.onScrolledDown(rv, dy);
                } else {
                    scrollCallback.onScrolledUp(rv, dy);
                }
            }
            LayoutManager layoutManager = rv.getLayoutManager();
            if (layoutManager != null) {
                // GridLayoutManager extends LinearLayoutManager, so it must be tested first or the
                // linear branch would catch it.
                if (layoutManager instanceof GridLayoutManager) {
                    firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof LinearLayoutManager) {
                    firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    if (staggeredFirstPositions == null) {
                        staggeredFirstPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                    }
                    staggeredGridLayoutManager.findFirstVisibleItemPositions(staggeredFirstPositions);
                    // In a staggered grid each span reports its own position. The smallest first
                    // and the largest last bound the visible range; e.g. spans [4, 6] and [9, 7]
                    // give 4 and 9.
                    firstVisiblePosition = findMinPosition(staggeredFirstPositions);

                    if (staggeredLastPositions == null) {
                        staggeredLastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                    }
                    staggeredGridLayoutManager.findLastVisibleItemPositions(staggeredLastPositions);
                    lastVisiblePosition = findMaxPosition(staggeredLastPositions);
                }
                // Runs only when a layout manager exists. dy is passed as 0, so the edge checks
                // run on every scroll event.
                checkLoadMore(rv, 0);
            }
        }
    };

    public int getFirstVisibleItemPosition() {
        return firstVisiblePosition;
    }

    public int getLastVisibleItemPosition() {
        return lastVisiblePosition;
    }

    /**
     * Computed from the stored positions and never negative; e.g. positions 3 to 8 give 6.
     */
    public int getVisibleItemCount() {
        int visibleItemCount = lastVisiblePosition - firstVisiblePosition + 1;
        return Math.max(visibleItemCount, 0);
    }

    /**
     * Expects at least one element; the staggered arrays are sized to the span count.
     */
    private int findMinPosition(int[] lastPositions) {
        int min = lastPositions[0];
        for (int value : lastPositions) {
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    private int findMaxPosition(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Reached only from the listener installed by setOnScrollCallback, and it uses scrollCallback
     * without a null check.
     */
    private void checkLoadMore(RecyclerView rv, int dy) {
        LayoutManager layoutManager = rv.getLayoutManager();

        // 获取列数
        int spanCount = 1;
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }

        // 获取可见总数
        int visibleItemCount = layoutManager.getChildCount();

        // 总共条数
        int totalItemCount = layoutManager.getItemCount();

        // visibleItemCount is the number of attached children, not adapter items; the checks below
        // run only when at least one child is laid out.
        if (visibleItemCount > 0 && dy == 0) {
            // 检查是否到顶端
            if (firstVisiblePosition == 0) {
                View childAt = layoutManager.findViewByPosition(firstVisiblePosition);
                // The top counts as reached only when position 0 is attached with its top edge
                // exactly at 0 px in this view.
                if (childAt != null && childAt.getTop() == 0) {
                    scrollCallback.onReachTop();
                }
            }

            // Integer division drops a partial last row; e.g. 10 items in 3 columns give 3 rows.
            int totalRow = totalItemCount / spanCount;
            // Threshold index: 10 items in 3 columns give 3 * (3 - 1) - 1 = 5, and 10 items in one
            // column give 1 * 9 - 1 = 8.
            int lastVisibleIndex = spanCount * (totalRow - 1) - 1;
            // Fewer than two full rows make the threshold negative, so the last item's index is
            // used instead; e.g. 2 items in 3 columns give 0 rows, then -4, then 1.
            if (lastVisibleIndex < 0) {
                lastVisibleIndex = totalItemCount - 1;
            }
            // onReachBottom fires on every scroll event while this condition holds, not just once.
            if (lastVisiblePosition >= lastVisibleIndex) {
                // 检查是否到底部
                scrollCallback.onReachBottom();
            }

            // Adding the visible child count makes load-more trigger before the threshold item
            // comes into view. The count comparison limits it to once per distinct total; e.g. it
            // fires at 20 items and again only after the adapter reports another count such as 40.
            if (totalItemCount != lastItemCount && (lastVisiblePosition + visibleItemCount) >= lastVisibleIndex) {
                lastItemCount = totalItemCount;
                scrollCallback.onLoadMore();
            }
        }
    }

    /**
     * Within one onScrolled event the calls come in order: onScrolled, then one direction
     * callback, then the top, bottom and load-more checks.
     */
    public interface ScrollCallback {

        void onScrollStateChanged(RecyclerView rv, int newState);

        void onScrolled(RecyclerView rv, int dx, int dy);

        void onScrolledUp(RecyclerView rv, int dy);

        void onLoadMore();

        void onScrolledDown(RecyclerView rv, int dy);

        void onReachTop();

        void onReachBottom();

    }
}

/*
 * A horizontal RecyclerView that, once a user drag has come to rest, scrolls the child nearest its
 * left edge to a fixed inset and then reports that child to an OnCenterViewSelectedListener. The
 * internal scroll listener tracks dragging and settling flags across state changes. Reaching idle
 * after a drag calls getCenterView, whose search also sets snapOffset, and then snapToView, which
 * performs the smooth scroll.
 */
package com.calbenor.android.ui.widgets.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HorizonSlideRecycleView extends RecyclerView {

    /**
     * Last state seen by the scroll listener; dispatchTouchEvent reads it.
     */
    private int scrollState;
    private OnCenterViewSelectedListener onCenterViewSelectedListener; //中心view被选中后的回调
    private boolean flingEnabled = false;

    private boolean isDragging = false; //标识是否正在被拖拽
    private boolean isSettling = false; //标识fling时的停顿状态
    private long lastTouchTime = 0; //标识最后一次触摸的时间
    private int itemSpacing;
    /**
     * Left inset that the snapped child is aligned to. findCenterView recomputes it each time it
     * finds a view.
     */
    private int snapOffset;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // A drag that starts while a fling is still settling does not count as a new drag, so
            // on its own it does not lead to a snap.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !isSettling) {
                isDragging = true;
            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                isSettling = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Snaps only after a user drag. The idle state reached at the end of the snap's
                // own smooth scroll does not snap again, because isDragging is cleared right after
                // this block.
                if (isDragging) {
                    // 最后一次滚动完后,将中心的View摆好。
                    snapToView(getCenterView(), snapOffset);
                }
                // 一次滑动事件结束，isDragging和isSettling在此设为false
                isDragging = false;
                isSettling = false;
            }
            scrollState = newState;
        }
    };
    private int pendingX = 0;
    private int pendingY = 0;

    public HorizonSlideRecycleView(Context context) {
        this(context, null);
    }

    public HorizonSlideRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered in the constructor, so snapping works without setup by the caller. The
        // one-argument constructor also routes through here.
        addOnScrollListener(scrollListener);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled;
        if (!flingEnabled) {
            handled = super.dispatchTouchEvent(ev);
        } else {
            long currTime = System.currentTimeMillis();
            if (isSettling && scrollState == RecyclerView.SCROLL_STATE_DRAGGING
                    && (currTime - lastTouchTime) < 20) {
                isDragging = true;
            }
            lastTouchTime = currTime;
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!flingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Picks the child whose x position is closest to the view's left edge (0). centerX is doubled
     * back to roughly the view width only for the last-child test. For example, a width of 1081
     * gives centerX 540 and a limit of 1080.
     */
    private View findCenterView(int centerX) {
        if (getChildCount() <= 0) {
            return null;
        }
        View view = null;
        // A child 9999 px or more from the left edge is never chosen by distance.
        int offset = 9999; //初始最大偏移量
        View childAt = this.getChildAt(0);
        // The right-edge test uses the first child's width for every child.
        int measuredWidth = childAt.getMeasuredWidth();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int offsetTemp = (int) child.getX();
            //偏移量绝对值越小，view越靠近起始位置
            if (Math.abs(offsetTemp) < Math.abs(offset)) {
                view = child;
                offset = offsetTemp;
            }
            //是否是最后一个item
            if (i == childCount - 1 && offsetTemp + measuredWidth < (centerX << 1)) {
                // If the last child ends inside the view, it is chosen regardless of distance, so
                // at the end of the list the final item is snapped. E.g. with a limit of 1080, a
                // last child at x 700 and a first-child width of 300 gives 1000 < 1080, so it
                // wins.
                view = child;
            }
        }
        if (view != null) {
            // Adapter position 0, or NO_POSITION (-1) for a view not tied to an item, gets four
            // times the spacing as its inset.
            if (getChildAdapterPosition(view) <= 0) {
                snapOffset = itemSpacing * 4;
            } else {
                snapOffset = itemSpacing;
            }
        }
        return view;
    }

    private View getCenterView() {
        // Half the measured width, rounded down by the shift; e.g. 1081 gives 540.
        return findCenterView(getMeasuredWidth() >> 1);
    }

    // 滚动到相应的位置
    private void snapToView(View child, int snapOffset) {
        if (child != null) {
            // Stops any scroll still running so the smooth scroll starts from the current
            // position.
            stopScroll();
            // The distance that moves the child's left edge to snapOffset. E.g. x 130, scrollX 0
            // and snapOffset 20 give 110, and after the scroll the child sits at x 20.
            int offset = getViewOffset(child) - snapOffset;
            if (offset != 0) {
                smoothScrollBy(offset, 0);
            }
        }
        // The listener is called even when no child was found, and then receives null.
        if (onCenterViewSelectedListener != null) {
            onCenterViewSelectedListener.onCenterViewSelected(child);
        }
    }

    private int getViewOffset(View child) {
        // The child's horizontal position inside this view, minus any scroll of the child's own
        // content.
        return (int) child.getX() - child.getScrollX();
    }

    /**
     * 中心view回调接口
     */
    public interface OnCenterViewSelectedListener {
        void onCenterViewSelected(View chld);
    }
}

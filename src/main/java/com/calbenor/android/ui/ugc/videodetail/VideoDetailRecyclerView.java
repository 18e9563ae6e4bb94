/*
 * Extends a header-and-footer RecyclerView for the video detail page. It registers itself as its
 * own scroll callback and fans each scroll event out to any number of VideoDetailScrollListener
 * subscribers, plus a one-time first-layout event. It also shares touches with an optional
 * moreImportantView: a gesture that starts inside that view is left to it, and the list takes over
 * only when the finger moves mostly vertically. getScrollTop estimates the scroll offset from
 * header heights, the first child's height and the TreeCommentAdapter passed to setAdapter.
 */
package com.calbenor.android.ui.ugc.videodetail;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calbenor.android.ui.ugc.comment.treecomment.TreeCommentAdapter;
import com.calbenor.android.ui.widgets.recycleview.RecyclerViewWithHeaderAndFooter;
import com.calbenor.base.widget.ListenerList;

public class VideoDetailRecyclerView extends RecyclerViewWithHeaderAndFooter implements RecyclerViewWithHeaderAndFooter.OnScrollCallback {

    /**
     * Typed adapter kept by the setAdapter overload below; it stays null if only the base
     * setAdapter is used, and getScrollTop dereferences it.
     */
    private TreeCommentAdapter adapter;
    private ListenerList<VideoDetailScrollListener> scrollListeners = new ListenerList<>();
    private View moreImportantView;
    /**
     * Decided on each ACTION_DOWN and read on later moves of the same gesture; it is false
     * whenever no moreImportantView is set.
     */
    private boolean touchStartedInMoreImportantView;
    private float downX;
    private float downY;
    /**
     * Never reset, so onFirstLayout reaches listeners only for the first layout pass of this view.
     */
    private boolean hasNotifiedLayout = false;

    public VideoDetailRecyclerView(Context context) {
        super(context);
        init();
    }

    public VideoDetailRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoDetailRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor routes here, so the scroll fan-out is wired however the view is inflated.
     */
    private void init() {
        setOnScrollCallback(this);
    }

    /**
     * Leaving out the super call stops the base focus handling, including a scroll that brings a
     * newly focused child into view.
     */
    @Override
    public void requestChildFocus(View child, View focused) {

    }

    public void setAdapter(TreeCommentAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    @Override
    public TreeCommentAdapter getAdapter() {
        return adapter;
    }

    /**
     * No-op implementations of every callback, so subscribers override only the events they need;
     * onFirstLayout is the one event the base callback interface lacks.
     */
    public static class VideoDetailScrollListener implements RecyclerViewWithHeaderAndFooter.OnScrollCallback {
        public void onFirstLayout() {

        }

        @Override
        public void onScrollStateChanged(RecyclerView materialHeadListView, int scrollState) {

        }

        @Override
        public void onScrollToTop() {

        }

        @Override
        public void onScrollToBottom() {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onFirstVisibleChanged(RecyclerView recyclerView, int position) {

        }

        @Override
        public void onLastVisibleChanged(RecyclerView recyclerView, int c) {

        }

        @Override
        public void onScrollIdle() {

        }
    }

    public void addScrollListener(VideoDetailScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeScrollListener(VideoDetailScrollListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("VideoDetailRecyclerView", "onInterceptTouchEvent: ");
        // The base class sees every event first, so its own drag tracking stays current even when
        // the result is overridden below.
        boolean ret = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();

                if (moreImportantView != null) {
                    int[] moreImportantViewLocation = new int[2];
                    moreImportantView.getLocationOnScreen(moreImportantViewLocation);
                    // The hit test uses strict comparisons on raw screen coordinates, so a touch
                    // exactly on the view's left or top edge counts as outside.
                    touchStartedInMoreImportantView = downX > moreImportantViewLocation[0] && downY > moreImportantViewLocation[1] && downX < (moreImportantViewLocation[0] + moreImportantView.getWidth()) &&
                            downY < moreImportantViewLocation[1] + moreImportantView.getHeight();
                    Log.d("VideoDetailRecyclerView", String.format("point:(%d,%d) rect: (%d,%d,%d,%d): ", (int) downX, (int) downY, moreImportantViewLocation[0], moreImportantViewLocation[1], moreImportantViewLocation[0] + moreImportantView.getWidth(),
                            moreImportantViewLocation[1] + moreImportantView.getHeight()));
                } else {
                    touchStartedInMoreImportantView = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // 垂直移动超过3倍于水平移动时，认为阻止moreImportantView接收触摸事件
                if (touchStartedInMoreImportantView) {
                    float horMove = Math.abs(ev.getRawX() - downX);
                    float verMove = Math.abs(ev.getRawY() - downY);
                    // Example: a move of 10 px sideways and 40 px down gives 40 > 30, so the list
                    // may intercept; 25 px down does not.
                    boolean allowInterceptDeclareEvent = verMove > horMove * 3;
                    if (ret && allowInterceptDeclareEvent) {
                        return true;
                    } else {
                        // A horizontal or diagonal move stays with moreImportantView even when the
                        // base class would have intercepted it.
                        return false;
                    }
                }
                break;
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Log.d("VideoDetailRecyclerView", "onTouchEvent: ");
        // ACTION_DOWN can reach onTouchEvent without passing through onInterceptTouchEvent, for
        // example when no child takes the touch, so the hit test is repeated here.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getRawX();
            downY = e.getRawY();
            if (moreImportantView != null) {
                int[] moreImportantViewLocation = new int[2];
                moreImportantView.getLocationOnScreen(moreImportantViewLocation);
                touchStartedInMoreImportantView = downX > moreImportantViewLocation[0] && downY > moreImportantViewLocation[1] && downX < (moreImportantViewLocation[0] + moreImportantView.getWidth()) &&
                        downY < moreImportantViewLocation[1] + moreImportantView.getHeight();
                Log.d("VideoDetailRecyclerView", String.format("point:(%d,%d) rect: (%d,%d,%d,%d): ", (int) downX, (int) downY, moreImportantViewLocation[0], moreImportantViewLocation[1], moreImportantViewLocation[0] + moreImportantView.getWidth(),
                        moreImportantViewLocation[1] + moreImportantView.getHeight()));
            } else {
                touchStartedInMoreImportantView = false;
            }
            Log.d("VideoDetailRecyclerView", "startAtMoreImportantView: " + touchStartedInMoreImportantView);
            if (touchStartedInMoreImportantView) {
                // The base class gets a cancel so it drops any gesture state it set up, and the
                // action is restored because the same event object goes back to the caller.
                e.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(e);
                e.setAction(MotionEvent.ACTION_DOWN);
                // Returning false on the down event tells the parent this view does not want the
                // rest of the gesture.
                return false;
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout runs before the notification, so listeners see positioned children.
        super.onLayout(changed, l, t, r, b);
        if (!hasNotifiedLayout) {
            scrollListeners.dispatch(VideoDetailScrollListener::onFirstLayout);
            hasNotifiedLayout = true;
        }
    }

    /**
     * Each callback below forwards unchanged to all registered listeners in the order ListenerList
     * dispatches them.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        scrollListeners.dispatch(listener -> listener.onScrollStateChanged(recyclerView, scrollState));
    }

    @Override
    public void onScrollToTop() {
        scrollListeners.dispatch(VideoDetailScrollListener::onScrollToTop);
    }

    @Override
    public void onScrollToBottom() {
        scrollListeners.dispatch(VideoDetailScrollListener::onScrollToBottom);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        scrollListeners.dispatch(listener -> listener.onScrolled(recyclerView, dx, dy));
    }

    @Override
    public void onFirstVisibleChanged(RecyclerView recyclerView, int position) {
        scrollListeners.dispatch(listener -> listener.onFirstVisibleChanged(recyclerView, position));
    }

    @Override
    public void onLastVisibleChanged(RecyclerView recyclerView, int c) {
        scrollListeners.dispatch(listener -> listener.onLastVisibleChanged(recyclerView, c));
    }

    @Override
    public void onScrollIdle() {
        scrollListeners.dispatch(VideoDetailScrollListener::onScrollIdle);
    }

    public void setMoreImportantView(View moreImportantView) {
        this.moreImportantView = moreImportantView;
    }

    /**
     * Returns 0 when there are no children; otherwise it combines the position from l.o(), the
     * adapter's header data and the first visible child's height, then subtracts l.k(topView).
     */
    public int getScrollTop() {
        LinearLayoutManager l = (LinearLayoutManager) getLayoutManager();
        View topView = getChildAt(0);    //获取可视的第一个view
        if (topView == null) {
            return 0;
        }
        int lastItemPosition = l.o();
        int headerViewNum = adapter.getHeaderCount();

        int itemHeight = topView.getHeight();

        int itemTop = l.k(topView);

        int scrollTop = 0;
        // Example: with headers of 300 and 200 px and a position of 1, both headers are summed,
        // giving 500 before the subtraction.
        if (lastItemPosition < headerViewNum) {
            for (int i = 0; i <= lastItemPosition; i++) {
                scrollTop += adapter.getHeaderHeight(i);
            }
        } else {
            // Example: 2 headers with a total height of 500, position 5 and a 100 px top child
            // give 500 + (5 - 2 + 1) × 100 = 900; every non-header item is treated as having the
            // top child's height.
            int footerViewNum = adapter.getHeadersTotalHeight();
            scrollTop = footerViewNum + (lastItemPosition - headerViewNum + 1) * itemHeight;
        }

        scrollTop -= itemTop;
        return scrollTop;
    }

}

/*
 * RecyclerView for the video detail comment list that fans out the scroll callbacks of its
 * header/footer base class to any number of registered listeners. It also shares touches with a
 * "more important view" placed over it: touches that start inside that view's screen rectangle are
 * given up or only taken for clearly vertical drags. A one-time first-layout event and an estimate
 * of the absolute scroll offset round out what host screens use. onInterceptTouchEvent and
 * onTouchEvent share the down position and the inside-the-view flag, which each ACTION_DOWN
 * refreshes.
 */
package com.calbenor.android.ui.ugc.videodetail.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calbenor.android.ui.ugc.comment.treecomment.CommentListAdapter;
import com.calbenor.android.ui.widgets.recycleview.RecyclerViewWithHeaderAndFooter;
import com.calbenor.base.widget.ListenerRegistry;

public class VideoDetailRecyclerView extends RecyclerViewWithHeaderAndFooter implements RecyclerViewWithHeaderAndFooter.ScrollCallback {
    /**
     * Receives every ScrollCallback event this view gets from its base class, plus the
     * first-layout event.
     */
    private ListenerRegistry<VideoDetailScrollListener> scrollListeners = new ListenerRegistry<>();
    /**
     * Set after the first onLayout and never reset, so onFirstLayout fires once per view instance.
     */
    private boolean scrollStartNotified = false;

    private float touchDownX;
    private float touchDownY;
    /**
     * Computed on ACTION_DOWN and read on later ACTION_MOVE events of the same gesture.
     */
    private boolean touchInMoreImportantView;
    /**
     * When null, touches are handled as in a plain list.
     */
    private View moreImportantView;
    /**
     * Only assigned by setAdapter(CommentListAdapter), so getAdapter and getScrollTop see null if
     * the adapter was set another way.
     */
    private CommentListAdapter adapter;

    public VideoDetailRecyclerView(Context context) {
        super(context);
        initScrollCallback();
    }

    public VideoDetailRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollCallback();
    }

    public VideoDetailRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollCallback();
    }

    private void initScrollCallback() {
        // Registers this view as its own base-class scroll callback; each callback method below
        // forwards to scrollListeners.
        setOnScrollCallback(this);
    }

    /**
     * The superclass is not called, so a child taking focus does not scroll the list to bring it
     * into view.
     */
    @Override
    public void requestChildFocus(View child, View focused) {

    }

    public void setAdapter(CommentListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    @Override
    public CommentListAdapter getAdapter(){
        return adapter;
    }

    public void addScrollListener(VideoDetailScrollListener listener) {
        this.scrollListeners.addListener(listener);
    }

    public void removeScrollListener(VideoDetailScrollListener listener) {
        this.scrollListeners.removeListener(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("VideoDetailRecyclerView", "onInterceptTouchEvent: ");
        // The base class still sees every event, so its drag tracking stays in step even when the
        // result is overridden below.
        boolean handled = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getRawX();
                touchDownY = ev.getRawY();
                if (moreImportantView != null) {
                    int[] loc = new int[2];
                    moreImportantView.getLocationOnScreen(loc);
                    // Strict comparisons put a touch on the view's exact edge outside it.
                    touchInMoreImportantView = touchDownX > loc[0] && touchDownY > loc[1] &&
                            touchDownX < loc[0] + moreImportantView.getWidth() && touchDownY < loc[1] + moreImportantView.getHeight();
                    Log.d("VideoDetailRecyclerView", String.format("point:(%d,%d) rect: (%d,%d,%d,%d): ",
                            (int)touchDownX, (int)touchDownY,
                            loc[0], loc[1], loc[0] + moreImportantView.getWidth(), loc[1] + moreImportantView.getHeight()));
                } else {
                    touchInMoreImportantView = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchInMoreImportantView) {
                    float moveX = ev.getRawX();
                    float moveY = ev.getRawY();
                    float moveDx = Math.abs(moveX - touchDownX);
                    float moveDy = Math.abs(moveY - touchDownY);
                    // Vertical only when the drag is more than three times as tall as it is wide.
                    // With dx 10, dy 40 is vertical (40 > 30) but dy 25 is not, so the child keeps
                    // a sideways or diagonal drag.
                    boolean startVertical = moveDy > moveDx * 3;
                    if (handled && startVertical) {
                        // The list takes the gesture only when its base class already wanted to
                        // and the drag is vertical. Otherwise false leaves the events with the
                        // child.
                        return true;
                    } else {
                        return false;
                    }
                }
                break;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d("VideoDetailRecyclerView", "onTouchEvent: ");
        // Repeats the hit test because a down can reach onTouchEvent without the interception path
        // having classified it for this view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.getRawX();
            touchDownY = ev.getRawY();
            if (moreImportantView != null) {
                int[] loc = new int[2];
                moreImportantView.getLocationOnScreen(loc);
                touchInMoreImportantView = touchDownX > loc[0] && touchDownY > loc[1] &&
                        touchDownX < loc[0] + moreImportantView.getWidth() && touchDownY < loc[1] + moreImportantView.getHeight();
                Log.d("VideoDetailRecyclerView", String.format("point:(%d,%d) rect: (%d,%d,%d,%d): ",
                        (int)touchDownX, (int)touchDownY,
                        loc[0], loc[1], loc[0] + moreImportantView.getWidth(), loc[1] + moreImportantView.getHeight()));
            } else {
                touchInMoreImportantView = false;
            }
            Log.d("VideoDetailRecyclerView", "startAtMoreImportantView: " + touchInMoreImportantView);
            if (touchInMoreImportantView) {
                // Cancel the list's own gesture so the touch is left to the more important view
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(ev);
                // The same MotionEvent object goes on to other handlers, so its action is put back
                // after the fake cancel.
                ev.setAction(MotionEvent.ACTION_DOWN);
                // Returning false for ACTION_DOWN means this view receives no further events of
                // that gesture.
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!scrollStartNotified) {
            // Runs after super.onLayout, so listeners can read child positions laid out in this
            // pass.
            scrollListeners.dispatch(VideoDetailScrollListener::onFirstLayout);
            scrollStartNotified = true;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        scrollListeners.dispatch(l -> l.onScrollStateChanged(recyclerView, newState));
    }

    @Override
    public void onReachTop() {
        scrollListeners.dispatch(VideoDetailScrollListener::onReachTop);
    }

    @Override
    public void onReachBottom() {
        scrollListeners.dispatch(VideoDetailScrollListener::onReachBottom);
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        scrollListeners.dispatch(l -> l.onScrolled(view, dx, dy));
    }

    @Override
    public void onScrolledUp(RecyclerView view, int dy) {
        scrollListeners.dispatch(l -> l.onScrolledUp(view, dy));
    }

    @Override
    public void onScrolledDown(RecyclerView view, int dy) {
        scrollListeners.dispatch(l -> l.onScrolledDown(view, dy));
    }

    @Override
    public void onLoadMore() {
        scrollListeners.dispatch(VideoDetailScrollListener::onLoadMore);
    }

    public void setMoreImportantView(View moreImportantView) {
        this.moreImportantView = moreImportantView;
    }

    /**
     * Requires a LinearLayoutManager and an adapter set through setAdapter(CommentListAdapter).
     * Returns 0 when no child is attached.
     */
    public int getScrollTop() {
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        View firstChild = getChildAt(0);
        if (firstChild == null) {
            return 0;
        }

        int firstVisibleItemPosition = lm.findFirstVisibleItemPosition();
        int headerCount = adapter.getHeaderCount();
        int itemHeight = firstChild.getHeight();
        // The decorated top of the first child is zero or negative once it has scrolled partly
        // off, so subtracting it adds the hidden part.
        int beforeTop = lm.getDecoratedTop(firstChild);
        int scrollTop;
        // Header heights are summed for the indexes before firstVisibleItemPosition, and
        // beforeTop is then subtracted.
        if (firstVisibleItemPosition < headerCount) {
            // Example: header heights 200 and 150, first visible position 1 with top -50, gives
            // 200 - (-50) = 250.
            scrollTop = 0;
            for (int i = 0; i < firstVisibleItemPosition; ++i) {
                scrollTop += adapter.getItemHeight(i);
            }
        } else {
            int bodyItemFirstVisible = firstVisibleItemPosition - headerCount;
            // Example: 2 headers, firstVisibleItemPosition 5, rows 100 px high. The body index is
            // 3, so 3 * 100 = 300 is added to the total header height.
            int bodyViewSize = bodyItemFirstVisible * itemHeight;
            // With the body example above and a top of -40, the total is content height + 300 +
            // 40.
            scrollTop = adapter.getContentHeight() + bodyViewSize;
        }
        scrollTop -= beforeTop;
        return scrollTop;
    }

    /**
     * Empty-bodied base class, so a listener overrides only the callbacks it needs. onFirstLayout
     * is the one extra event beyond ScrollCallback.
     */
    public static class VideoDetailScrollListener implements RecyclerViewWithHeaderAndFooter.ScrollCallback {
        public void onFirstLayout() {}

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onReachTop() {

        }

        @Override
        public void onReachBottom() {

        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {

        }

        @Override
        public void onScrolledUp(RecyclerView view, int dy) {

        }

        @Override
        public void onScrolledDown(RecyclerView view, int dy) {

        }

        @Override
        public void onLoadMore() {

        }
    }
}

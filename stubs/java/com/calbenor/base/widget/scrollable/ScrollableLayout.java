// Stand-in for the ScrollableLayout library (vendored, no version served): a vertical layout whose first child, the header, collapses as the content scrolls up, then hands the scroll to the current inner scrollable view.
package com.calbenor.base.widget.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    private final ScrollableHelper helper = new ScrollableHelper();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocityTracker;
    private OnScrollListener onScrollListener;

    private int minusHeight;
    private int maxY;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean horizontal;
    private boolean selfScrolling;
    private boolean flingUp;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFling = configuration.getScaledMinimumFlingVelocity();
        maxFling = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    // Height of the header part that stays in view when collapsed (e.g. under a title bar).
    public void setMinusHeight(int height) {
        minusHeight = height;
        requestLayout();
    }

    // True when the header is fully open and the inner view is at its first line.
    public boolean isScrolledToTop() {
        return getScrollY() == 0 && helper.isTop();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0) {
            return !isScrolledToTop();
        }
        return getScrollY() < maxY || helper.canScrollDown();
    }

    // The content below the header gets the whole height less what stays of the header, so it fills the view once the header is collapsed.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        if (header != null) {
            measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            maxY = Math.max(0, header.getMeasuredHeight() - minusHeight);
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
        if (getScrollY() > maxY) {
            scrollTo(0, maxY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(maxY, y)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t, maxY);
        }
    }

    // A vertical drag moves the header while it can still collapse (up) or open (down, with the inner view at its top);
    // otherwise the children get the events, with a fresh down whenever they take over again.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = horizontal = selfScrolling = false;
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.clear();
                velocityTracker.addMovement(ev);
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                if (!dragging && !horizontal) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dy > touchSlop && dy > dx) {
                        dragging = true;
                    } else if (dx > touchSlop) {
                        horizontal = true;
                    }
                }
                if (!dragging) {
                    return super.dispatchTouchEvent(ev);
                }
                int delta = (int) (lastY - ev.getY());
                if (delta == 0) {
                    return selfScrolling || super.dispatchTouchEvent(ev);
                }
                lastY -= delta;
                int y = getScrollY();
                if (delta > 0 ? y < maxY : y > 0 && helper.isTop()) {
                    if (!selfScrolling) {
                        selfScrolling = true;
                        dispatchAs(ev, MotionEvent.ACTION_CANCEL);
                    }
                    scrollTo(0, y + delta);
                    return true;
                }
                if (selfScrolling) {
                    selfScrolling = false;
                    dispatchAs(ev, MotionEvent.ACTION_DOWN);
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selfScrolling) {
                    selfScrolling = false;
                    if (velocityTracker != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000, maxFling);
                        int velocity = (int) -velocityTracker.getYVelocity();
                        if (Math.abs(velocity) > minFling) {
                            fling(velocity);
                        }
                    }
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    private void dispatchAs(MotionEvent ev, int action) {
        MotionEvent copy = MotionEvent.obtain(ev);
        copy.setAction(action);
        super.dispatchTouchEvent(copy);
        copy.recycle();
    }

    private void fling(int velocity) {
        flingUp = velocity > 0;
        scroller.fling(0, getScrollY(), 0, velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        if (flingUp && y >= maxY) {
            int rest = (int) scroller.getCurrVelocity();
            scroller.abortAnimation();
            scrollTo(0, maxY);
            helper.fling(rest);
        } else if (!flingUp && y <= 0) {
            scroller.abortAnimation();
            scrollTo(0, 0);
        } else {
            scrollTo(0, y);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}

// Stand-in for the SmartRefreshLayout pull-to-refresh library (no version is served): pull the content down past the header to refresh, up past the footer to load more.
package com.calbenor.base.widget.smartrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calbenor.base.widget.smartrefreshlayout.a.h;
import com.calbenor.base.widget.smartrefreshlayout.api.RefreshHeader;
import com.calbenor.base.widget.smartrefreshlayout.c.c;
import com.calbenor.base.widget.smartrefreshlayout.header.DefaultRefreshHeader;
import com.calbenor.base.widget.smartrefreshlayout.listener.OnRefreshListener;
import com.calbenor.base.widget.smartrefreshlayout.listener.OnRetryListener;
import com.calbenor.base.widget.smartrefreshlayout.listener.SimpleRefreshListener;
import com.calbenor.base.widget.smartrefreshlayout.util.DensityUtil;

/**
 * Takes drags only by intercepting touches, unlike the SmartRefreshLayout library, which also
 * takes nested scrolling from inner views.
 */
public class SmartRefreshLayout extends FrameLayout implements h {
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;

    private final int touchSlop;
    private View header;
    private final View footer;
    private int headerHeight = DensityUtil.dp2px(60);
    private int footerHeight = DensityUtil.dp2px(60);
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean translateContent = true;

    private OnRefreshListener refreshListener;
    private SimpleRefreshListener multiListener;

    private int state = IDLE;
    private float offset;
    private float downY;
    private int dragDirection;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The footer is always this fixed ProgressBar, unlike the SmartRefreshLayout library,
        // which lets a custom refresh footer be set.
        footer = new ProgressBar(context);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight, Gravity.BOTTOM));
        setRefreshHeader(new DefaultRefreshHeader(context));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated content comes after the header and footer: keep them drawn above it.
        bringChildToFront(header);
        bringChildToFront(footer);
    }

    public void setRefreshHeader(RefreshHeader refreshHeader) {
        if (header != null) {
            removeView(header);
        }
        header = (View) refreshHeader;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        moveTo(offset);
    }

    public void a(RefreshHeader refreshHeader) {
        setRefreshHeader(refreshHeader);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        refreshListener = listener;
    }

    public void a(c listener) {
        refreshListener = layout -> listener.a(this);
    }

    public void setRefreshListener(SimpleRefreshListener listener) {
        refreshListener = listener;
        multiListener = listener;
    }

    public void a(SimpleRefreshListener listener) {
        setRefreshListener(listener);
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void c(boolean enable) {
        setEnableRefresh(enable);
    }

    // Enables pulling up to load more.
    public void b(boolean enable) {
        enableLoadMore = enable;
    }

    // Whether the content moves down with the header (else the header slides over it).
    public void d(boolean translate) {
        translateContent = translate;
    }

    // Header height in dp.
    public void b(float dp) {
        headerHeight = DensityUtil.dp2px(dp);
        header.getLayoutParams().height = headerHeight;
        header.requestLayout();
        moveTo(offset);
    }

    // Footer height in dp.
    public void c(float dp) {
        footerHeight = DensityUtil.dp2px(dp);
        footer.getLayoutParams().height = footerHeight;
        footer.requestLayout();
        moveTo(offset);
    }

    public boolean isRefreshing() {
        return state == REFRESHING;
    }

    public void autoRefresh() {
        autoRefresh(0, true);
    }

    public void n() {
        autoRefresh();
    }

    // Starts a refresh after the delay in ms.
    public void h(int delay) {
        autoRefresh(delay, true);
    }

    // Shows the refreshing header after the delay, once attached and the caller's set-up has run (a view not yet
    // attached keeps the post until it is); the refresh listener is told only when notify is set.
    public void autoRefresh(int delay, boolean notify) {
        postDelayed(() -> {
            if (state == IDLE) {
                startRefresh(notify);
            }
        }, Math.max(delay, 0));
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
            animateTo(0);
        }
        return this;
    }

    public void j() {
        finishRefresh();
    }

    // Ends a load-more.
    public void k() {
        if (state == LOADING) {
            state = IDLE;
            animateTo(0);
        }
    }

    public void reset() {
        if (animator != null) {
            animator.cancel();
        }
        state = IDLE;
        moveTo(0);
    }

    private void startRefresh(boolean notify) {
        state = REFRESHING;
        animateTo(headerHeight);
        if (notify && refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        state = LOADING;
        animateTo(-footerHeight);
        if (multiListener != null) {
            multiListener.onLoadMore(this);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private void moveTo(float newOffset) {
        offset = newOffset;
        View content = content();
        if (content != null) {
            content.setTranslationY(translateContent || offset < 0 ? offset : 0);
        }
        header.setTranslationY(offset - headerHeight);
        footer.setTranslationY(footerHeight + offset);
        if (offset > 0 && multiListener != null) {
            multiListener.onHeaderMoving((RefreshHeader) header, offset / headerHeight, (int) offset, headerHeight,
                    (int) (headerHeight * MAX_DRAG_RATE));
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(a -> moveTo((Float) a.getAnimatedValue()));
        animator.start();
    }

    // Decides on a drag: down when refresh is on and the content is at its top, up when load-more is on and it is at its end.
    private boolean startDrag(MotionEvent ev) {
        if (dragDirection == 0 && state == IDLE) {
            float dy = ev.getY() - downY;
            View content = content();
            if (dy > touchSlop && enableRefresh && (content == null || !content.canScrollVertically(-1))) {
                dragDirection = 1;
            } else if (dy < -touchSlop && enableLoadMore && (content == null || !content.canScrollVertically(1))) {
                dragDirection = -1;
            }
            if (dragDirection != 0) {
                downY = ev.getY();
            }
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDirection = 0;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    float max = (dragDirection > 0 ? headerHeight : footerHeight) * MAX_DRAG_RATE;
                    float dy = (ev.getY() - downY) * DRAG_RATE * dragDirection;
                    moveTo(Math.max(0, Math.min(max, dy)) * dragDirection);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection > 0 && offset >= headerHeight) {
                    startRefresh(true);
                } else if (dragDirection < 0 && -offset >= footerHeight) {
                    startLoadMore();
                } else if (dragDirection != 0) {
                    animateTo(0);
                }
                dragDirection = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}

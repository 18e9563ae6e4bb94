/*
 * A horizontal scroll view that forwards scroll changes, right-edge overscroll and touch release
 * to one ScrollListener, can be locked against touch scrolling, and drops fling momentum.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 可在X轴上左右滑动的ScrollView
 */

public class MusicHorizontalScrollView extends HorizontalScrollView {
    private ScrollListener scrollListener = null;
    private boolean scrollEnabled = true;
    private boolean overScrolled;

    public MusicHorizontalScrollView(Context context) {
        super(context);
    }

    public MusicHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 可以获取scrollView滚动位置的接口
     */
    public interface ScrollListener {
        void onScrolled(HorizontalScrollView scrollView, int l, int t, int oldl, int oldt);

        void onOverScroll(boolean overscrolled);

        void onTouchEnd();
    }

    public void setScrollViewListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setScrollEnable(boolean enable) {
        this.scrollEnabled = enable;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollListener != null) {
            this.scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Overscroll reports fire on change only: true once when clamped at a positive scrollX,
        // and false once on the first call that is not. Repeated clamped frames do not repeat the
        // callback.
        if (scrollX > 0 && clampedX) {
            if (!overScrolled) {
                if (scrollListener != null) {
                    scrollListener.onOverScroll(true);
                }
            }
            overScrolled = true;
        } else {
            if (overScrolled) {
                if (scrollListener != null) {
                    scrollListener.onOverScroll(false);
                }
            }
            overScrolled = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Release and cancel are reported before scroll handling, whether or not scrolling is
        // enabled.
        if ((ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL)
                && scrollListener != null) {
            scrollListener.onTouchEnd();
        }
        // When scrolling is disabled, super is skipped and the touch is still consumed; when
        // enabled, the result is super's.
        return scrollEnabled && !super.onTouchEvent(ev) ? false : true;
    }

    @Override
    public void fling(int velocityX) {
        // The fling velocity is replaced by 0, so lifting the finger does not carry the scroll on.
        super.fling(0);
    }
}

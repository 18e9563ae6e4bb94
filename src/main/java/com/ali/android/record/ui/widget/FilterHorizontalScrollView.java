/*
 * A horizontal scroll view that ignores user drags and flings. Touch events are reported as not
 * handled and every fling runs with zero velocity, so its position changes only through scroll
 * calls made from code.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class FilterHorizontalScrollView extends HorizontalScrollView {
    public FilterHorizontalScrollView(Context context) {
        super(context);
    }

    public FilterHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FilterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void fling(int velocityX) {
        super.fling(0);
    }
}

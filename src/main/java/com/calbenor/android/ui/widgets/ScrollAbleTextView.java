/*
 * Text view that claims its own touch gestures. On every event it asks its ancestors not to
 * intercept, so an enclosing scrolling container does not take over a drag and the text handles it
 * itself.
 */
package com.calbenor.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ScrollAbleTextView extends TextView{
    public ScrollAbleTextView(Context context) {
        super(context);
    }

    public ScrollAbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollAbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollAbleTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}

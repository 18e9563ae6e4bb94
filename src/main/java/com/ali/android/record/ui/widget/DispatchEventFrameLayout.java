/*
 * A FrameLayout that passes every touch event to an optional listener before normal dispatch to
 * its children.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DispatchEventFrameLayout extends FrameLayout {

    private View.OnTouchListener touchListener;

    public DispatchEventFrameLayout(Context context) {
        super(context);
    }

    public DispatchEventFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchEventFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setOnDispatch(View.OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With a listener set, both the listener's result and the children's result are ignored
        // and true is returned, so this layout keeps receiving the rest of each gesture. Without
        // one, dispatch is unchanged.
        if (this.touchListener != null) {
            this.touchListener.onTouch(this, ev);
            super.dispatchTouchEvent(ev);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}

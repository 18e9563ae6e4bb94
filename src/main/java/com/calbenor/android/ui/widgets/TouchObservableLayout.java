/*
 * Lets other code watch every touch event that reaches this layout. dispatchTouchEvent passes the
 * event to each registered listener before normal dispatch and returns the base result unchanged.
 * Listeners return nothing, so they observe but cannot consume.
 */
package com.calbenor.android.ui.widgets;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calbenor.base.widget.ListenerRegistry;

public class TouchObservableLayout extends ConstraintLayout {

    private ListenerRegistry<TouchListener> listeners = new ListenerRegistry<TouchListener>();

    public TouchObservableLayout(Context context) {
        super(context);
    }

    public TouchObservableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchObservableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        dispatchToListeners(event);
        return super.dispatchTouchEvent(event);
    }

    public void addTouchListener(TouchListener listener) {
        listeners.addListener(listener);
    }

    public void removeTouchListener(TouchListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Listeners receive this layout and the same event object that then goes on to the children.
     */
    private void dispatchToListeners(MotionEvent event) {
        listeners.dispatch(touchListener -> {
            touchListener.onTouch(this, event);
        });
    }

    public static interface TouchListener {
        void onTouch(TouchObservableLayout layout, MotionEvent event);
    }
}

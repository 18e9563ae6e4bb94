/*
 * Watches every touch passing through the layout with a gesture detector and reports a double
 * tap's position to the listener through onTouchMove. Events are given to the detector before the
 * children get them, so children still receive every touch.
 */
package com.calbenor.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Player container that watches the touches passing through it and reports a double tap, with
 * the tap point in its own coordinates. The touches still reach the children.
 */
public class TouchInteractionLayout extends FrameLayout {
    private TouchListener listener;
    private final GestureDetector detector;

    public interface TouchListener {
        void onTouchMove(float x, float y);
    }

    public TouchInteractionLayout(Context context) {
        this(context, null);
    }

    public TouchInteractionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchInteractionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    // The position is relative to this layout because the event reaches it before
                    // being passed to a child.
                    listener.onTouchMove(e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setEventListener(TouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        // With a listener set, the layout claims every gesture even when no child handles the
        // down; otherwise the later events, and the second tap, would not arrive.
        return super.dispatchTouchEvent(ev) || listener != null;
    }
}

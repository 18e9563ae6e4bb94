/*
 * Turns touch streams into a swipe-back gesture, driven by a host that feeds interceptTouchEvent
 * and handleTouchEvent and answers through SwipeCallback. A down that isEdgeTouch accepts arms the
 * prepare state. A later move past the touch slop in a direction canDrag allows switches to
 * sliding and fires onDragStart. While sliding, each move reports its offset from the down point
 * through onSlide, and on up or cancel the velocity and distance choose between onFinish and
 * onReset. The state, down point, drag type and VelocityTracker are shared by both entry points,
 * so events must arrive in stream order.
 */
package com.calbenor.base.widget.swipeback.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.calbenor.base.widget.swipeback.SwipeBackLayout;

public class SwipeBackTouchHelper {

    /**
     * Distinct markers for the three phases; they are only compared for equality, so their values
     * imply no order.
     */
    private static final int STATE_INIT = 2022;
    private static final int STATE_PREPARE = 2024;
    private static final int STATE_SLIDING = 2023;

    /**
     * Raw screen coordinates of the arming down event; every offset passed to onSlide and tested
     * on release is measured from here.
     */
    private int downX, downY;
    private Context context;
    private DragType dragType;
    private int state = STATE_INIT;
    /**
     * Pixel distance a drag must exceed in its own direction on release to count as a finish.
     */
    private int edgeThreshold;
    private int velocityThreshold;
    private SwipeCallback callback;

    private VelocityTracker velocityTracker;

    public interface SwipeCallback {
        boolean isEdgeTouch(MotionEvent event);

        boolean canDrag(DragType type, int x, int y);

        void onSlide(int x, int y);

        void onDragStart(DragType type);

        void onFinish();

        void onReset();
    }

    public SwipeBackTouchHelper(Context context, SwipeCallback callback) {
        this.context = context;
        this.callback = callback;
        // Defaults to a fifth of the screen width, e.g. 216 px on a 1080 px wide display, until
        // setEdgeThreshold changes it.
        this.edgeThreshold = (int) (context.getResources().getDisplayMetrics().widthPixels / 5f);
        // With the maximum int as threshold, the fling test in onFingerUp effectively never passes
        // until setVelocityThreshold lowers it.
        this.velocityThreshold = Integer.MAX_VALUE;
        velocityTracker = VelocityTracker.obtain();
    }

    /**
     * Returns true only on the move that switches prepare to sliding, which lets the host take
     * over the gesture. Downs and moves with more than one pointer are ignored, and a down while
     * already sliding does not re-arm.
     */
    public boolean interceptTouchEvent(MotionEvent event) {
        boolean isIntercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() <= 1 && !isSliding()) {
                    onFingerDown(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() <= 1) {
                    isIntercept = onFingerMove(event);
                }
                break;
        }
        return isIntercept;
    }

    /**
     * Returns true to keep receiving the stream, except for a down off the edge or during a slide,
     * and for moves that do not start a slide. Every event, including those early returns, is fed
     * to the velocity tracker first.
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean handleTouchEvent(MotionEvent event) {
        boolean isIntercept = false;
        //位移速度
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!callback.isEdgeTouch(event) || isSliding()) {
                    return isIntercept;
                }
                // A down re-arms only from the idle state, so a second down while preparing keeps
                // the earlier down point.
                if (state == STATE_INIT) {
                    onFingerDown(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_INIT || state == STATE_PREPARE) {
                    return onFingerMove(event);
                }
                onSlidingMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onFingerUp(event, false);
                break;
            case MotionEvent.ACTION_CANCEL:
                onFingerUp(event, true);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Resets to idle, records the raw down point and arms prepare only on an edge touch. A down
     * away from the edge leaves the helper idle, so later moves are ignored.
     */
    private void onFingerDown(MotionEvent event) {
        SwipeBackLayout.logDebug("prepare down");
        setState(STATE_INIT);
        downX = (int) event.getRawX();
        downY = (int) event.getRawY();
        if (callback.isEdgeTouch(event)) {
            setState(STATE_PREPARE);
        }
        SwipeBackLayout.logDebug("down state: " + state);
    }

    private boolean onFingerMove(MotionEvent event) {
        boolean shouldSliding;
        SwipeBackLayout.logDebug("prepare move");
        // Only an armed gesture can start a slide; from idle or sliding this returns false.
        if (state == STATE_PREPARE) {
            //滑动距离
            int diffX = (int) (event.getRawX() - downX);
            int diffY = (int) (event.getRawY() - downY);
            SwipeBackLayout.logDebug("onFingerPrepareMove:" + diffX + " " + ViewConfiguration.get(context).getScaledTouchSlop());
            // Horizontal is tried first: it needs canDrag approval, a rightward offset beyond the
            // touch slop, and a horizontal offset more than twice the vertical one. For example,
            // with a 24 px slop a move 30 px right and 10 px down gives 30 > 24 and 30 > 20, so
            // left-to-right starts.
            if (callback.canDrag(DragType.LEFT_TO_RIGHT, downX, downY) && (diffX > ViewConfiguration.get(context).getScaledTouchSlop()
                    && Math.abs(diffX) > 2 * Math.abs(diffY))) {
                SwipeBackLayout.logDebug("down state switch to sliding l2r");
                setState(STATE_SLIDING);
                startSliding(DragType.LEFT_TO_RIGHT);
                shouldSliding = true;
            } else if (callback.canDrag(DragType.TOP_TO_BOT, downX, downY) && (diffY > ViewConfiguration.get(context).getScaledTouchSlop()
                    && Math.abs(diffY) > Math.abs(diffX))) {
                SwipeBackLayout.logDebug("down state switch to sliding t2b");
                setState(STATE_SLIDING);
                startSliding(DragType.TOP_TO_BOT);
                shouldSliding = true;
            } else {
                shouldSliding = false;
            }
        } else {
            shouldSliding = false;
        }
        return shouldSliding;
    }

    /**
     * Stores the direction for onSlidingMove and onFingerUp before notifying the callback.
     */
    private void startSliding(DragType dragType) {
        this.dragType = dragType;
        callback.onDragStart(dragType);
    }

    /**
     * Both directions report the same raw x and y offsets from the down point; the callback
     * decides which axis to use.
     */
    private void onSlidingMove(MotionEvent event) {
        SwipeBackLayout.logDebug("finger move->" + state);
        if (state == STATE_SLIDING) {
            int diffX = (int) (event.getRawX() - downX);
            int diffY = (int) (event.getRawY() - downY);
            if (dragType == DragType.LEFT_TO_RIGHT) {
                callback.onSlide(diffX, diffY);
            } else if (dragType == DragType.TOP_TO_BOT) {
                callback.onSlide(diffX, diffY);
            }
        }
    }

    /**
     * Decides the outcome in order. A mostly horizontal fling at or above the velocity threshold
     * finishes regardless of direction or cancel. Otherwise a release that is not a cancel
     * finishes when the offset along the drag direction exceeds edgeThreshold. Anything else
     * returns to idle and calls onReset.
     */
    private void onFingerUp(MotionEvent event, boolean isCancel) {
        SwipeBackLayout.logDebug("finger up->");
        // 1000 makes the velocities pixels per second.
        velocityTracker.computeCurrentVelocity(1000);
        int diffX = (int) (event.getRawX() - downX);
        int diffY = (int) (event.getRawY() - downY);
        float xVelocity = Math.abs(velocityTracker.getXVelocity());
        float yVelocity = Math.abs(velocityTracker.getYVelocity());
        SwipeBackLayout.logDebug("XVelocity:" + xVelocity + "  YVelocity" + yVelocity);
        if (xVelocity > yVelocity && xVelocity >= velocityThreshold) {
            callback.onFinish();
        } else if (dragType == DragType.LEFT_TO_RIGHT && diffX > edgeThreshold && !isCancel) {
            SwipeBackLayout.logDebug("finger up-> finish");
            callback.onFinish();
        } else if (dragType == DragType.TOP_TO_BOT && diffY > edgeThreshold && !isCancel) {
            SwipeBackLayout.logDebug("finger up-> finish");
            callback.onFinish();
        } else {
            setState(STATE_INIT);
            SwipeBackLayout.logDebug("finger up-> reset");
            callback.onReset();
        }
    }

    private void setState(int state) {
        this.state = state;
    }

    public boolean isSliding() {
        return state == STATE_SLIDING;
    }

    public enum DragType {
        NONE,
        LEFT_TO_RIGHT,
        TOP_TO_BOT
    }

    public void setVelocityThreshold(int velocityThreshold) {
        this.velocityThreshold = velocityThreshold;
    }

    public void setEdgeThreshold(int edgeThreshold) {
        this.edgeThreshold = edgeThreshold;
    }
}

/*
 * Turns gestures from a GestureDetector into moves of a BubbleView. onDown chooses a mode from
 * where the touch lands and records the bubble's rotation and scale at that moment. A touch on the
 * anchor image rotates and scales, a touch on the bubble drags, and a touch elsewhere does
 * neither. onScroll then applies the chosen mode, and a confirmed single tap on the bubble runs
 * the tap action.
 */
package com.ali.android.record.bean.bubble;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class BubbleGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Starts in drag mode, so a scroll that arrives before any onDown moves the bubble.
     */
    private boolean translating = true;
    private boolean scaling = false;
    private ImageView anchorView;
    private BubbleView bubbleView;
    /**
     * startRotation and startScale are snapshots taken in onDown; onScroll measures against e1,
     * the down event, so the whole gesture is applied to these starting values and not added up
     * step by step.
     */
    private float startRotation;
    private float startScale;
    private Runnable tapAction;


    BubbleGestureListener(BubbleView bubbleView, ImageView anchorView, Runnable runnable) {
        this.bubbleView = bubbleView;
        this.anchorView = anchorView;
        this.tapAction = runnable;
    }

    void setBubbleView(BubbleView bubbleView) {
        this.bubbleView = bubbleView;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (translating && bubbleView != null) {
            bubbleView.setTranslationX(bubbleView.getTranslationX() - distanceX);
            bubbleView.setTranslationY(bubbleView.getTranslationY() - distanceY);
            // X and Y are undone separately, so a drag that pushes past one edge still slides
            // along the other axis.
            if (bubbleView.isOutOfBoundsX()) {
                bubbleView.setTranslationX(bubbleView.getTranslationX() + distanceX);
            }
            if (bubbleView.isOutOfBoundsY()) {
                bubbleView.setTranslationY(bubbleView.getTranslationY() + distanceY);
            }
        } else if (scaling && bubbleView != null) {
            // Rotation is the change in angle, seen from the bubble's midpoint, between the down
            // point and the current point, added to the rotation at down.
            float newAngle = getAngle(bubbleView.getMidPoint().x, bubbleView.getMidPoint().y, e2);
            float oldAngle = getAngle(bubbleView.getMidPoint().x, bubbleView.getMidPoint().y, e1);
            float angle = newAngle - oldAngle;
            bubbleView.setRotation(angle + startRotation);
            // Scale follows the ratio of the current distance from the midpoint to the distance at
            // down. For example, a down 100 px from the midpoint dragged out to 150 px turns a
            // start scale of 1 into 1.5. The result is floored at 0.5.
            float scale = startScale * getDistance(bubbleView.getMidPoint().x, bubbleView.getMidPoint().y, e2) /
                    getDistance(bubbleView.getMidPoint().x, bubbleView.getMidPoint().y, e1);
            if (scale < 0.5f) {
                scale = 0.5f;
            }
            bubbleView.setScaleX(scale);
            bubbleView.setScaleY(scale);
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        super.onShowPress(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (bubbleView != null) {
            startRotation = bubbleView.getRotation();
            startScale = bubbleView.getScaleX();
            // The anchor is tested first, so where the anchor overlaps the bubble the touch
            // rotates and scales instead of dragging.
            if(anchorView != null && containsPointInAnchor(e.getX(), e.getY())) {
                scaling = true;
                translating = false;
            } else if(bubbleView != null && bubbleView.containsPoint(e.getX(), e.getY())){
                translating = true;
                scaling = false;
            } else {
                scaling = false;
                translating = false;
            }
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return super.onDoubleTapEvent(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        if(tapAction != null && bubbleView != null && bubbleView.containsPoint(e.getX(), e.getY())) {
            tapAction.run();
        }
        return super.onSingleTapConfirmed(e);
    }


    /**
     * The anchor's local rect is mapped through its matrix, which covers translation, rotation and
     * scale, and then offset by its layout position. This gives its axis-aligned bounds in parent
     * coordinates, the same space as the event.
     */
    private boolean containsPointInAnchor(float x, float y) {
        RectF rectF = new RectF(0, 0, anchorView.getWidth(), anchorView.getHeight());
        anchorView.getMatrix().mapRect(rectF);
        rectF.set(rectF.left + anchorView.getLeft(), rectF.top + anchorView.getTop(),
                rectF.right + anchorView.getLeft(), rectF.bottom + anchorView.getTop());
        return rectF.contains(x, y);
    }

    /**
     * Returns the angle in degrees, from -180 to 180, of the vector from the event to (x, y), as
     * computed by atan2.
     */
    private float getAngle(float x, float y, MotionEvent event) {
        double deltaX = (x - event.getX());
        double deltaY = (y - event.getY());
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Plain Euclidean distance in pixels between (startX, startY) and the event position.
     */
    private float getDistance(float startX, float startY, MotionEvent event) {
        float deltaX = startX - event.getX();
        float deltaY = startY - event.getY();
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }
}

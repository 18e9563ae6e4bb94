/*
 * Interprets gestures on a sticker container. onDown decides whether the touch grabs the separate
 * view passed in, selects the topmost visible sticker under the finger, or deselects everything.
 * onScroll then either drags the chosen sticker or rotates and scales it around its centre,
 * steered by the canDrag and zooming flags set in onDown. resetState ends the gesture, records in
 * shouldDragPrev whether it was a drag, and reports the edited paster. Double taps and horizontal
 * flings reach the StickerEventListener only while shouldDragPrev is false and the listener
 * reports itself interactive.
 */
package com.ali.android.record.listener;

import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.helper.StickerView;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.widget.StickerContainer;
import com.ali.android.record.utils.RecordAnalytics;

public class StickerGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final String logTag = StickerGestureListener.class.getSimpleName();
    private StickerContainer container;
    private View view;
    /**
     * True only after onDown hits a visible sticker; scrolling then moves that sticker.
     */
    private boolean canDrag = true;
    private StickerView sticker;
    private Video video;
    private boolean scrollLocked;
    private boolean dragging;
    /**
     * Copied from canDrag by resetState and cleared by onDown only on the container path; while it
     * is true, double taps and flings are ignored.
     */
    private boolean shouldDragPrev = false;
    private StickerView.StickerEventListener listener;
    /**
     * The running drag offset is seeded from the sticker's own translation in onDown, so a new
     * drag continues from where the sticker already is.
     */
    private float translateX = 0, translateY = 0;
    private boolean zooming = false;
    /**
     * Rotation and scale are captured in onDown, and zoom gestures are applied relative to these
     * values rather than accumulating per scroll event.
     */
    private float initialRotation;
    private float initialScale;

    public StickerGestureListener(StickerContainer container, StickerView sticker, Video video, View view, StickerView.StickerEventListener listener) {
        this.container = container;
        this.view = view;
        this.video = video;
        this.sticker = sticker;
        this.listener = listener;
    }

    public void setSticker(StickerView sticker) {
        this.sticker = sticker;
    }

    public boolean canDrag() {
        return canDrag;
    }

    public boolean isZooming() {
        return zooming;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public void setScrollLocked(boolean scrollLocked) {
        this.scrollLocked = scrollLocked;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.d(logTag, "onDoubleTap shouldDragPrev=" + shouldDragPrev);
        if (!shouldDragPrev) {
            if (null != listener && listener.isInteractive()) {
                listener.onDoubleTap();
            }
        }
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        Log.d(logTag, "onDoubleTapEvent");
        return super.onDoubleTapEvent(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.d(logTag, "onSingleTapConfirmed");
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(logTag, "onSingleTapUp");
        return super.onSingleTapUp(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.d(logTag, "onShowPress");
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.d(logTag, "onScroll");

        // Dragging applies only while scrolling is not locked through setScrollLocked.
        // GestureDetector reports distance as the previous position minus the current one, so it
        // is negated: a finger moving 10px right gives distanceX -10, and translateX grows by 10.
        if (canDrag() && !scrollLocked && sticker != null) {
            dragging = true;

            translateX += -distanceX;
            translateY += -distanceY;
            sticker.moveTo(translateX, translateY);
            //移动
            if (null != listener && listener.isInteractive()) {
                listener.onStickerDragged();
            }
        } else if (zooming && null != sticker) {
            dragging = false;
            //缩放，旋转
            float angle = angleBetween(sticker.getCorner().x, sticker.getCorner().y, e2) - angleBetween(sticker.getCorner().x, sticker.getCorner().y, e1);

            sticker.rotateTo(angle + initialRotation);
            // Scale is the ratio of the current finger distance from the centre to the initial
            // one: a finger 100px away at down and 150px away now gives initialScale * 1.5.
            float scale = initialScale * distanceBetween(sticker.getCorner().x, sticker.getCorner().y, e2) / distanceBetween(sticker.getCorner().x, sticker.getCorner().y, e1);
            sticker.scaleTo(scale);

            if (null != listener && listener.isInteractive()) {
                listener.onStickerDragged();
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d(logTag, "onLongPress");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(logTag, "onFling shouldDragPrev=" + shouldDragPrev);
        if (!shouldDragPrev && listener != null && listener.isInteractive()) {
            float deltaXAbs = e2.getX() - e1.getX();
            float deltaYAbs = e2.getY() - e1.getY();
            //只有当横向滑动不小于竖向滑动的两倍时，才判断左右滑动
            if (Math.abs(deltaXAbs) >= Math.abs(deltaYAbs) * 2) {
                if (deltaXAbs > 120 && Math.abs(velocityX) > 0) {
                    listener.onSwipeRight();
                } else if (deltaXAbs < 0 - 120 && Math.abs(velocityX) > 0) {
                    listener.onSwipeLeft();
                }
            }
        }

        // Returning false leaves the fling unconsumed.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Captured before any branch, so a zoom starting in this gesture uses the current
        // transform as its baseline.
        if (null != sticker) {
            initialRotation = sticker.getRotation();
            initialScale = sticker.getScale();
        }
        // A touch on the separate view switches to zoom mode, disables dragging and makes sure the
        // current sticker is selected. It returns before the container scan, so selection and
        // shouldDragPrev stay as they were.
        if (null != view && hitTestView(e.getX(), e.getY())) {
            zooming = true;
            canDrag = false;
            if (sticker != null) {
                RecordAnalytics.reportEmotionEvent("zoom", video, sticker.getPaster().id, sticker.getPaster().name, 0, sticker.getPaster().sticker_type);
            }
            if (null != sticker && sticker.isUnselected()) {
                sticker.select();
            }
            return false;
        }

        if (null != container) {
            zooming = false;
            canDrag = false;

            // A sticker removed through delete is forgotten, so it is neither deselected nor
            // dragged.
            if (null != sticker && sticker.isRemoved()) {
                sticker = null;
            }

            shouldDragPrev = false;

            StickerView hit = null;

            int count = container.getChildCount();

            // The first pass clears the highlight on every child that carries a StickerView tag,
            // and skips untagged children.
            for (int i = 0; i < container.getChildCount(); i++) {

                StickerView stickerView = (StickerView) container.getChildAt(i).getTag(R.id.stickerViewTag);
                if(stickerView != null) {
                	stickerView.setSelectedBackground(false);
                }
                
            }
            // The second pass runs from the last child down, and the last child is drawn on top,
            // so the topmost visible sticker under the finger wins. The break stops the scan, so
            // children below the hit are not visited.
            for (int i = count - 1; i >= 0; i--) {
                StickerView child = (StickerView) container.getChildAt(i).getTag(R.id.stickerViewTag);
                if (child != null) {
                    if (child.containsPoint(e.getX(), e.getY())) {
                        if (child.getView().getVisibility() == View.VISIBLE) {
                            hit = child;
                            // The previously selected sticker is deselected only when a different
                            // one is hit. The hit sticker becomes current and is highlighted and
                            // reported before it is selected.
                            if (null != sticker && sticker != hit && !sticker.isUnselected()) {
                                sticker.deselect();
                            }
                            sticker = hit;
                            sticker.setSelectedBackground(true);
                            if (null != listener && listener.isInteractive()) {
                                listener.onStickerSelected(hit);
                            }
                            if (hit.isUnselected()) {
                                hit.select();
                            }
                            canDrag = true;
                            break;
                        }
                    } else {
                        // Missed children other than the current sticker are deselected as the
                        // scan passes them.
                        if (sticker != child) {
                            child.deselect();
                        }
                    }
                }
            }

            // Touching empty space deselects the current sticker but keeps the reference in
            // sticker.
            if (null == hit) {
                if (null != sticker && !sticker.isUnselected()) {
                    sticker.deselect();
                }
                if (null != listener && listener.isInteractive()) {
                    listener.onDeselectAll();
                }
            }
            if (canDrag && sticker != null) {
                this.translateX = sticker.translateX;
                this.translateY = sticker.translateY;
            }
        } else {
            // Without a container nothing can be hit, so both modes stay off.
            zooming = false;
            canDrag = false;
        }

        return false;
    }

    public void resetState() {

        if (null != sticker) {
            sticker.deselect();
        }

        // Remembers whether the finished gesture could drag, which suppresses double tap and fling
        // until the next touch that reaches the container scan.
        shouldDragPrev = canDrag;
        canDrag = false;
        zooming = false;
        dragging = false;

        // The listener gets the current sticker's paster after the deselect attempt, whether or
        // not the delegate allowed it.
        if (null != sticker && null != listener && listener.isInteractive()) {
            listener.onPasterEdit(sticker.getPaster());
        }
    }

    private boolean hitTestView(float eventX, float eventY) {
        // Maps the view's own bounds through its transform matrix, then offsets by its left and
        // top, giving the axis-aligned box of the transformed view in parent coordinates. The
        // event coordinates must be in that same space.
        RectF frame = new RectF(0, 0, view.getWidth(), view.getHeight());
        view.getMatrix().mapRect(frame);
        frame.set(
                frame.left + view.getLeft(),
                frame.top + view.getTop(),
                frame.right + view.getLeft(),
                frame.bottom + view.getTop()
        );
        return frame.contains(eventX, eventY);
    }

    private float angleBetween(float x, float y, MotionEvent event) {
        double dx = x - event.getX();
        double dy = y - event.getY();

        // atan2 is taken of the vector from the event to the point, so only the difference between
        // two calls is meaningful.
        double angle = Math.atan2(dy, dx);
        return (float) Math.toDegrees(angle);
    }

    private float distanceBetween(float x, float y, MotionEvent event) {
        float dx = x - event.getX();
        float dy = y - event.getY();
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

}

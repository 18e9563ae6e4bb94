/*
 * Zooms an image view by pinching and clips it to a mask, without touching the view's own scale
 * type. Drawing clips to the mask in view coordinates, then applies the outer matrix over what the
 * ImageView itself draws. Pinch gestures change the outer matrix directly, and the two animate
 * methods move the mask or the matrix linearly toward a target, each cancelling its own previous
 * run. Geometry works out where content of a given size lands under a scale type, so callers can
 * build targets for these animations.
 */
package com.calbenor.android.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that can be pinched to zoom. On top of its own fit it draws through an outer matrix
 * and clips to a mask rectangle; both can be animated to a target.
 */
public class PinchImageView extends ImageView {
    /**
     * Applied on top of the matrix the ImageView uses for its own fit; the identity leaves the
     * image as it is fitted.
     */
    private final Matrix outerMatrix = new Matrix();
    /**
     * Clip in view coordinates; null means no clip.
     */
    private RectF mask;
    private ValueAnimator maskAnimator;
    private ValueAnimator matrixAnimator;
    private final ScaleGestureDetector scaleDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the focus point so that the spot between the fingers stays put.
                outerMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress()) {
            // A pinch must not also fire a long press, and its events aren't passed to the view's
            // own handling.
            cancelLongPress();
            return true;
        }
        // Claims the down even when the view isn't clickable, so later events, and the pinch,
        // still arrive.
        return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /** Moves the clip to target; a duration of 0 sets it at once. */
    public void animateMaskTo(RectF target, long duration) {
        if (maskAnimator != null) {
            maskAnimator.cancel();
        }
        // With no mask yet, the animation starts from the full view bounds. Both ends are copies,
        // so the caller can reuse target.
        final RectF from = mask == null ? new RectF(0, 0, getWidth(), getHeight()) : new RectF(mask);
        final RectF to = new RectF(target);
        if (duration <= 0) {
            mask = to;
            invalidate();
            return;
        }
        maskAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        maskAnimator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            // Each frame makes a new rectangle, so a RectF taken from the mask earlier isn't
            // changed by later frames.
            mask = new RectF(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                    from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
            invalidate();
        });
        maskAnimator.start();
    }

    /** Moves the outer matrix to target; a duration of 0 sets it at once. */
    public void animateMatrixTo(Matrix target, long duration) {
        if (matrixAnimator != null) {
            matrixAnimator.cancel();
        }
        // Both matrices are read as nine values at the start, so later changes to target don't
        // affect the animation.
        final float[] from = new float[9];
        final float[] to = new float[9];
        outerMatrix.getValues(from);
        target.getValues(to);
        if (duration <= 0) {
            outerMatrix.setValues(to);
            invalidate();
            return;
        }
        matrixAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        matrixAnimator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            float[] v = new float[9];
            for (int i = 0; i < 9; i++) {
                // Each matrix value is blended separately. Halfway, a scale of 1 going to 3 gives
                // 2, and a translation of 0 going to 100 gives 50.
                v[i] = from[i] + (to[i] - from[i]) * f;
            }
            outerMatrix.setValues(v);
            invalidate();
        });
        matrixAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        if (mask != null) {
            // The clip is set before concat, so the mask stays fixed on screen while the image
            // zooms under it.
            canvas.clipRect(mask);
        }
        canvas.concat(outerMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    public static class Geometry {

        /** Where content of the given size lands inside container under scaleType. */
        public static void fitRect(RectF container, float width, float height, ScaleType scaleType, RectF out) {
            // Content with no size fills the container, which also avoids dividing by zero below.
            if (width <= 0 || height <= 0) {
                out.set(container);
                return;
            }
            float scale;
            switch (scaleType) {
                case FIT_XY:
                    out.set(container);
                    return;
                case CENTER:
                    scale = 1f;
                    break;
                case CENTER_CROP:
                    scale = Math.max(container.width() / width, container.height() / height);
                    break;
                case CENTER_INSIDE:
                    // Never scales up. A 50x200 image in a 100x100 container gets min(1, 0.5)=0.5,
                    // is 25x100, and starts at left 37.5.
                    scale = Math.min(1f, Math.min(container.width() / width, container.height() / height));
                    break;
                case MATRIX:
                    // MATRIX is taken as unscaled at the top-left corner.
                    out.set(container.left, container.top, container.left + width, container.top + height);
                    return;
                default:
                    // Handles FIT_CENTER, FIT_START and FIT_END: the largest scale that fits
                    // inside, then placed by the checks below.
                    scale = Math.min(container.width() / width, container.height() / height);
                    break;
            }
            float w = width * scale;
            float h = height * scale;
            float left = container.centerX() - w / 2;
            float top = container.centerY() - h / 2;
            if (scaleType == ScaleType.FIT_START) {
                left = container.left;
                top = container.top;
            } else if (scaleType == ScaleType.FIT_END) {
                left = container.right - w;
                top = container.bottom - h;
            }
            out.set(left, top, left + w, top + h);
        }

        /** Sets matrix so that it maps from onto to. */
        public static void rectToRect(RectF from, RectF to, Matrix matrix) {
            // FILL scales each axis separately, so the aspect ratio can change if the two
            // rectangles differ in shape.
            matrix.setRectToRect(from, to, Matrix.ScaleToFit.FILL);
        }
    }
}

/*
 * Draws an indeterminate loading bar: a translucent dark background with a red band and then a
 * yellow band growing outward from the center. An endlessly repeating one-second animator drives
 * the bands. It is started when the view becomes visible or is attached while visible, and
 * cancelled when the view is hidden or detached. From the first repeat on, the full width is also
 * filled yellow beneath the bands.
 */
package com.calbenor.android.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calbenor.base.util.ScreenUtils;

public class VideoLoadingBar extends FrameLayout {

    private int cornerRadius = 0;

    private float progress;
    /**
     * Set to true at the first repeat and never reset, even when the animator is cancelled and
     * recreated.
     */
    private boolean cycled = false;

    private Animator animator;
    private Paint redPaint, yellowPaint;
    private RectF leftRect, rightRect, boundsRect;

    public VideoLoadingBar(Context context) {
        this(context, null);
    }

    public VideoLoadingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLoadingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default. This turns drawing on so the bands are painted.
        setWillNotDraw(false);
        setup();
    }

    private void setup() {
        cornerRadius = ScreenUtils.dpToPx(2f);
        setBackgroundColor(Color.parseColor("#2e000000"));
        createPaints();
        if (getVisibility() == VISIBLE) {
            startAnimation();
        }
    }

    private void startAnimation() {
        // A running animator is left alone, so repeated visibility calls do not restart it. A
        // stopped one is cancelled and replaced.
        if (animator != null) {
            if (animator.isRunning()) {
                return;
            }
            stopAnimation();
        }
        animator = getAnimator();
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (getVisibility() == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    private ValueAnimator getAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.addUpdateListener(animation -> {
            // Each frame stores the 0 to 1 fraction and asks for a redraw. updateRects turns the
            // fraction into band widths.
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationEnd(animation);
                cycled = true;
            }
        });
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    private void createPaints() {
        redPaint = new Paint();
        redPaint.setColor(Color.parseColor("#FF2F4F"));

        yellowPaint = new Paint();
        yellowPaint.setColor(Color.parseColor("#FFD728"));

        leftRect = new RectF();
        rightRect = new RectF();
        boundsRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateRects();
        // From the first repeat on, the whole bar is filled yellow under the bands, so the
        // background no longer shows.
        if (cycled) {
            canvas.drawRect(boundsRect, yellowPaint);
        }
        canvas.drawRoundRect(leftRect, cornerRadius, cornerRadius, redPaint);
        canvas.drawRoundRect(rightRect, cornerRadius, cornerRadius, yellowPaint);
    }

    private void updateRects() {
        boundsRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // The red band grows during the first half of a cycle and then stays full. The yellow band
        // starts at the halfway point. At progress 0.75 on a 400 px bar, red gets factor 1.5 and
        // yellow gets 0.5, so yellow spans 100 to 300.
        computeRect(progress * 2, leftRect);
        computeRect((progress - 0.5f) * 2, rightRect);
    }

    private void computeRect(final float factor, RectF rect) {
        // Negative factors become zero, which gives an empty rect. Factors above 1 are kept, so
        // the rect reaches past both edges. getMeasuredWidth() / 2 uses integer division.
        final float f = factor < 0 ? 0 : factor;
        final float left = getMeasuredWidth() / 2 - getMeasuredWidth() * f / 2;
        rect.set(left, 0, left + getMeasuredWidth() * f, getMeasuredHeight());
    }
}

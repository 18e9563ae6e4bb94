/*
 * Two-state icon view that cross-fades a normal drawable into an "enabled" one while pulsing its
 * size. setSelected starts two ValueAnimators. Their listeners write the shared alpha and scale
 * fields and call invalidate. onDraw then paints both drawables, which onMeasure centred, with
 * those values. Each transition cancels the previous animators first.
 */
package com.calbenor.base.widget.buce;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.calbenor.base.R;

public class BuceImageView extends View {
    /**
     * Opacity values in Drawable's 0–255 range; the starting values show only the normal drawable.
     */
    private int drawableAlpha = 255;
    private int enabledAlpha = 0;
    private float scale = 1f;
    private Drawable enabledDrawable, drawable;
    private boolean selected;
    private ValueAnimator alphaAnimator, scaleAnimator;

    public BuceImageView(Context context) {
        this(context, null, 0);
    }

    public BuceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BuceImageView);
        enabledDrawable = typedArray.getDrawable(R.styleable.BuceImageView_enabledDrawable);
        drawable = typedArray.getDrawable(R.styleable.BuceImageView_drawable);
        // Without the enabledDrawable attribute the normal drawable stands in, so the same object
        // is drawn twice in onDraw. The drawable attribute has to be supplied, because measuring
        // and drawing use it directly.
        if (enabledDrawable == null) {
            enabledDrawable = drawable;
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Both drawables share bounds sized by the enabled drawable and centred in the view; a
        // 100×80 view with a 48×48 icon gets (26, 16, 74, 64).
        int dirWidth = enabledDrawable.getIntrinsicWidth();
        int dirHeight = enabledDrawable.getIntrinsicHeight();

        drawable.setBounds((getMeasuredWidth() - dirWidth) / 2,
                (getMeasuredHeight() - dirHeight) / 2,
                (getMeasuredWidth() - dirWidth) / 2 + dirWidth,
                (getMeasuredHeight() - dirHeight) / 2 + dirHeight);

        enabledDrawable.setBounds((getMeasuredWidth() - dirWidth) / 2,
                (getMeasuredHeight() - dirHeight) / 2,
                dirWidth + (getMeasuredWidth() - dirWidth) / 2,
                dirHeight + (getMeasuredHeight() - dirHeight) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        Log.d("BUCE", "onDraw: " + scale);
        // Scaling about the centre keeps the icon in place while it grows; restoreToCount below
        // keeps the scale from carrying over to later drawing.
        canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
        // The enabled drawable is painted over the normal one, each with its own alpha.
        drawable.setAlpha(this.drawableAlpha);
        drawable.draw(canvas);
        enabledDrawable.setAlpha(this.enabledAlpha);
        enabledDrawable.draw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.selected = selected;
        if (this.selected) {
            animateToSelected();
        } else {
            animateToUnselected();
        }
    }

    public boolean isSelectedState() {
        return selected;
    }

    /**
     * Cancelling first stops an older animator's listener from writing alpha and scale alongside
     * the new one.
     */
    private void animateToUnselected() {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }

        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }

        // At animated value 0.25, drawableAlpha is 63 and enabledAlpha is 191, because the int
        // casts truncate.
        alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        alphaAnimator.addUpdateListener((ValueAnimator valueAnimator) -> {
            float value = (float) valueAnimator.getAnimatedValue();
            drawableAlpha = (int) (value * 255);
            enabledAlpha = (int) ((1 - value) * 255);
            invalidate();
        });
        alphaAnimator.start();

        // TriangleInterpolator drives the fraction up to 0.5 and back to 0, so scale peaks at
        // 1.125 mid-way and ends at 1, not 1.25.
        scaleAnimator = ValueAnimator.ofFloat(1f, 1.25f);
        scaleAnimator.addUpdateListener((ValueAnimator valueAnimator) -> {
            scale = (float) valueAnimator.getAnimatedValue();
            invalidate();
        });
        scaleAnimator.setInterpolator(new TriangleInterpolator());
        scaleAnimator.start();
    }

    private void animateToSelected() {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }

        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }

        // Opposite fade: the enabled drawable ends fully opaque and the normal one transparent.
        alphaAnimator = ValueAnimator.ofFloat(1f, 0f);
        alphaAnimator.addUpdateListener((ValueAnimator valueAnimator) -> {
            float value = (float) valueAnimator.getAnimatedValue();
            drawableAlpha = (int) (value * 255);
            enabledAlpha = (int) ((1 - value) * 255);
            invalidate();
        });
        alphaAnimator.start();

        scaleAnimator = ValueAnimator.ofFloat(1f, 1.25f);
        scaleAnimator.addUpdateListener((ValueAnimator valueAnimator) -> {
            scale = (float) valueAnimator.getAnimatedValue();
            invalidate();
        });
        scaleAnimator.setInterpolator(new TriangleInterpolator());
        scaleAnimator.start();
    }
}

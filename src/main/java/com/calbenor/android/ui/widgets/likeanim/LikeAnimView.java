/*
 * A view that plays a two-second like burst: it passes its measured size and a chosen bitmap to a
 * LikeParticleRenderer, and each animation frame updates the particles and redraws. setDrawable
 * must be called first, because the renderer draws nothing without a bitmap.
 */
package com.calbenor.android.ui.widgets.likeanim;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class LikeAnimView extends View {

    private LikeParticleRenderer particles;

    public LikeAnimView(Context context) {
        this(context, null);
    }

    public LikeAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        particles = new LikeParticleRenderer(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The renderer multiplies its fractional particle positions by this size, so the size is
        // refreshed on every measure.
        particles.setSize(getMeasuredWidth(), getMeasuredHeight());
    }

    public void setDrawable(int drawable) {
        particles.loadBitmap(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        particles.draw(canvas);
    }

    public void playAnimation(AnimatorListenerAdapter listener) {
        // Time runs linearly from 0 to 2 over 2000ms, one unit per second, which leaves room for
        // particle phases up to 1.07; each call starts its own animator.
        final ValueAnimator a = ValueAnimator.ofFloat(0f, 2f);
        a.addUpdateListener(valueAnimator -> {
            particles.update((Float)valueAnimator.getAnimatedValue());
            invalidate();
        });
        a.addListener(listener);
        a.setInterpolator(new LinearInterpolator());
        a.setDuration(2000);
        a.start();
    }
}

/*
 * Draws a thin ring with a 100-degree arc over it, both stroked 3dp wide and sized to the smaller
 * measured side of the view. The arc starts at startAngle. cancelAnimation stops the animator
 * field when one is set, and detaching from the window calls it.
 */
package com.ali.android.record.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ali.android.R;
import com.calbenor.base.util.ScreenUtils;

public class LVCircularRing extends View {

    private Paint ringPaint; // 环
    private Paint arcPaint;
    private RectF arcRect;
    ValueAnimator animator;
    private float diameter = 0.0f;
    private float padding = 0.0f;
    private float startAngle = 0.0f;
    private int ringColor = Color.argb(100,255,255,255);

    public LVCircularRing(Context context) {
        this(context, null);
    }

    public LVCircularRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircularRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * The drawing square's side is the smaller measured dimension, anchored at the top-left.
     * padding is a fixed 5 pixels, not dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() > getMeasuredHeight()) {
            diameter = getMeasuredHeight();
        } else {
            diameter = getMeasuredWidth();
        }

        padding = 5.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a measured 80 by 60 view: diameter 60, a circle centred at (30, 30) with radius 25,
        // and an arc rectangle of (5, 5, 55, 55). The arc runs clockwise from startAngle, where 0
        // is the 3 o'clock position.
        canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2 - padding, ringPaint);
        arcRect.set(padding, padding, diameter - padding, diameter - padding);
        canvas.drawArc(arcRect, startAngle, 100.0f, false, arcPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(ScreenUtils.dpToPx(3.0F));
        arcPaint.setColor(getResources().getColor(R.color.app_black));

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ScreenUtils.dpToPx(3.0F));
        ringPaint.setColor(getResources().getColor(R.color.app_black_50_p));

        arcRect = new RectF();
    }

    /**
     * Also clears any view Animation on this view, then cancels and ends the animator.
     */
    public void cancelAnimation() {
        if (animator != null) {
            clearAnimation();
            animator.setRepeatCount(1);
            animator.cancel();
            animator.end();
        }
    }

    /**
     * Gives the ring and the arc one color, replacing the two separate color resources set in
     * initPaints.
     */
    public void setColor(int color) {
        this.ringColor = color;
        arcPaint.setColor(color);
        ringPaint.setColor(color);
    }

}

/*
 * Draws a round-capped arc in the app's red that grows clockwise from 12 o'clock, with its length
 * set by a progress from 0 to 1. Each setProgress redraws the view.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ali.android.R;
import com.calbenor.base.util.ScreenUtils;

public class CircleProgressView extends View {

    private Context context;
    private Paint paint;
    private float strokeWidth;

    /**
     * 当前进度, 0.00 - 1.00
     */
    private float progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // A 3dp stroke, which drawProgress also uses to inset the arc.
        this.strokeWidth = ScreenUtils.dpToPx(3.0F);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return this.progress;
    }

    private void initPaint() {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.app_red));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void drawProgress(Canvas canvas) {

        // The oval is inset by half the stroke on every side, so the stroke stays inside the
        // view's bounds.
        RectF oval = new RectF(strokeWidth / 2, strokeWidth / 2,
                getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);

        // A progress of 0.25 gives a sweep of 90 degrees; 0.002 gives 0.72, which is drawn as 3
        // degrees so it can still be seen; exactly 0 draws nothing.
        float sweep = progress * 360;
        // 非零但不超过1度的进度, 按3度绘制
        if (sweep <= 1 && sweep != 0) {
            sweep = 3;
        }
        // -90 degrees is the top of the circle, so the arc starts at 12 o'clock.
        canvas.drawArc(oval, -90, sweep, false, paint);
    }
}

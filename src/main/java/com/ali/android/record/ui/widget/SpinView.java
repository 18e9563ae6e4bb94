/*
 * Turns a spinner image by 30 degrees every frameDelay milliseconds while the view is attached. A
 * self-reposting runnable advances angle and invalidates, and onDraw rotates the canvas about the
 * centre before ImageView draws the drawable. Attaching starts the loop; detaching clears
 * spinning, so the runnable stops reposting after its next run.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ali.android.R;

/**
 * 旋转loading view
 */

public class SpinView extends ImageView {

    private int frameDelay;
    private float angle;

    private boolean spinning;
    private Runnable spinRunnable;

    public SpinView(Context context) {
        super(context);
        init();
    }

    public SpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setImageResource(R.drawable.lf_ugc_publish_kprogresshud_spinner);
        frameDelay = 0x53;
        spinRunnable = new Runnable() {
            @Override
            public void run() {
                angle = angle + 30;
                // Keeps the angle in 0 to 330, so 330 + 30 becomes 0.
                angle = angle < 360 ? angle : angle - 360;
                invalidate();

                if (spinning) {
                    postDelayed(this, frameDelay);
                }
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        spinning = true;
        post(spinRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        spinning = false;
        super.onDetachedFromWindow();
    }
}

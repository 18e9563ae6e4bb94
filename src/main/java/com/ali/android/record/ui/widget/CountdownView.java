/*
 * Shows a countdown as a number that grows and fades in, then shrinks and fades out, in one
 * second, and repeats this with the next lower number. Each animation's end either starts the next
 * number or, after 1, reports finish to the listener. The counting flag blocks a second start
 * while a count runs, and stopCountdown clears it, so the next end event neither continues nor
 * finishes.
 */
package com.ali.android.record.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 自定义 倒计时 动画
 */
public class CountdownView extends TextView {

    /**
     * 记录剩余次数
     */
    private int currentNumber = 3;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private ObjectAnimator alphaAnimator;

    /**
     * Set by startCountdown and cleared by stopCountdown or on the last number; the end callback
     * reads it to decide whether to go on or report finish.
     */
    private volatile boolean counting = false;
    private AnimatorSet animatorSet = null;

    private CountdownListener listener;

    public CountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void initView() {
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(android.R.color.white));
        setTextSize(20);
    }

    public void setMaxCountNumber(int maxCount) {
        // currentNumber is not reset after a count, so after a full run it stays at 1 until this
        // is called again.
        currentNumber = maxCount;
    }

    public void startCountdown() {
        if (!counting) {
            counting = true;
            startScaleAnimation(this);
        }
    }

    public void stopCountdown() {
        // Stops only while an animation set is running; cancelling also sends the cancel callback
        // to the listener.
        if (counting && animatorSet != null && animatorSet.isRunning()) {
            try {
                counting = false;
                setText("");
                animatorSet.cancel();
            } finally {
                animatorSet = null;
                alphaAnimator = null;
                scaleXAnimator = null;
                scaleYAnimator = null;
            }
        }
    }

    public boolean isCounting() {
        return counting;
    }

    /**
     * 数字动画
     */
    private void startScaleAnimation(final View view) {

        Log.i("CountdownView", "scale()>>>time = " + System.currentTimeMillis());

        ((TextView) view).setText(String.valueOf(currentNumber));
        // The scale goes 1, 8, 1 and the alpha 0, 1, 0 over the same second, so each number peaks
        // at its largest, fully shown, halfway through.
        scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 8f, 1f);
        scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 8f, 1f);
        alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f, 0.0f);

        animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
        animatorSet.setDuration(1000);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Log.i("CountdownView", "scale()>>>onAnimationStart[]>>>time = " + System.currentTimeMillis());
                Log.i("CountdownView", "scale()>>>onAnimationStart[]>>>mCurrentNumber = " + currentNumber);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i("CountdownView", "scale()>>>onAnimationEnd[]>>>time = " + System.currentTimeMillis());
                Log.i("CountdownView", "scale()>>>onAnimationEnd[]>>>mCurrentNumber = " + currentNumber);


                // With a maximum of 3, the counter shows 3, then 2, then 1, and the end of 1
                // reports finish, so a full count takes three seconds. Finish is reported only if
                // counting was still true, so a stopped count never reports it.
                if (currentNumber <= 1) {
                    boolean finished = counting;
                    counting = false;
                    if (finished && listener != null) {
                        listener.onCountdownFinish();
                    }
                } else {
                    currentNumber--;
                    // After stopCountdown, counting is false and no further number is started.
                    if (counting) {
                        startScaleAnimation(view);
                    }
                }

                Log.i("CountdownView", "scale()>>>onAnimationEnd[]>>>isCountDown = " + counting);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.i("CountdownView", "scale()>>>onAnimationCancel[]>>>time = " + System.currentTimeMillis());
                if (listener != null) {
                    listener.onCountdownCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public void setCountdownOverCallback(CountdownListener mListener) {
        this.listener = mListener;
    }


    public interface CountdownListener {
        void onCountdownFinish();

        void onCountdownCancel();
    }
}

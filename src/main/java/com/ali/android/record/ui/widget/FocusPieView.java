/*
 * A camera focus ring image that is centred on a tap point and then played as a short
 * shrink-and-fade animation. focusAt resets scale and alpha before it moves the ring, so each new
 * focus starts fully visible and unscaled. setFocusImage switches between the success and failure
 * ring drawables, and the success ring is shown after inflation.
 */
package com.ali.android.record.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.ali.android.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FocusPieView extends ImageView implements Animator.AnimatorListener {
    // whether currently in playing animation
    boolean animating = false;

    public FocusPieView(Context context) {
        super(context);
    }

    public FocusPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusPieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setFocusImage(true);
    }

    public void setFocusImage(boolean isSuc) {
        if (isSuc) {
            setImageResource(R.drawable.lf_camera_focus_ring_success);
        } else {
            setImageResource(R.drawable.lf_camera_focus_ring_fail);
        }
    }

    public void focusAt(float x, float y) {
        resetScale();
        // Centres the ring on (x, y) using its current size. A ring that has not been measured yet
        // has width and height 0, so its corner lands on the point.
        setX(x - getWidth() / 2.0f);
        setY(y - getHeight() / 2.0f);

    }

    public void playFocusAnimation(long duration) {

        // Timeline: both axes shrink from 1.1 to 1 together over 50 ms, then alpha holds at 1 for
        // 300 ms, then fades from 1 to 0 over 400 ms, about 750 ms in all. The ring ends fully
        // transparent, which is why focusAt restores alpha.
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(this, "scaleX", 1.1f, 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(this, "scaleY", 1.1f, 1f);

        ObjectAnimator showBox = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 1.0f);
        ObjectAnimator hideBox = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);

        scaleDownX.setDuration(50);
        scaleDownY.setDuration(50);
        scaleDownX.setInterpolator(new AccelerateInterpolator());
        scaleDownY.setInterpolator(new AccelerateInterpolator());
        showBox.setDuration(300);
        hideBox.setDuration(400);
        hideBox.setInterpolator(new DecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.play(scaleDownX).with(scaleDownY);
        set.play(showBox).after(scaleDownY);
        set.play(hideBox).after(showBox);
        set.start();
    }

    public void resetScale() {
        setScaleX(1.0f);
        setScaleY(1.0f);
        setAlpha(1.0f);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Hides the ring and clears the flag when the animation it listens to ends.
        setVisibility(View.INVISIBLE);
        animating = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

}

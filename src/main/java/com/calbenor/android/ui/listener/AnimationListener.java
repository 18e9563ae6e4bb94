/*
 * Provides no-op versions of all four Animator callbacks. A subclass can override only
 * onAnimationEnd, for instance, and still be a complete listener.
 */
package com.calbenor.android.ui.listener;

import android.animation.Animator;

/**
 * Animator listener with empty callbacks, so callers override only the ones they need.
 */
public class AnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

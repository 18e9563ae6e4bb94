/*
 * Builds unstarted ValueAnimators that each drive one property of a view (vertical translation,
 * scale, rotation or alpha) by writing every animated value into the view from an update listener.
 * Callers get the animator back and choose when to start it or how to combine it in an
 * AnimatorSet. The fade-out animator also sets the view to GONE once alpha reaches zero, then
 * restores its alpha and rotation so it can be shown again. Durations are fixed: 150 ms for the
 * slide, 100 ms for the pulse and 200 ms for the rest.
 */
package com.calbenor.android.ui.ugc.topic.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.calbenor.base.util.Easing;
import com.calbenor.base.widget.easing.Easings;

class ViewAnimatorFactory {

    /**
     * Animates translationY in whole pixels from start to end. For example, 544 to 0 slides a view
     * from 544 px below its place back into position.
     */
    Animator slideTranslation(final View viewToSlide, int start, int end) {
        ValueAnimator slideAnimator = ValueAnimator.ofInt(start, end);
        slideAnimator.setDuration(150);
        slideAnimator.setInterpolator(Easings.create(9));
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces boxed Integer values, so this cast must change if the animator is
                // ever built with ofFloat.
                int dy = (Integer) animation.getAnimatedValue();
                viewToSlide.setTranslationY(dy);
            }
        });
        return slideAnimator;
    }

    /**
     * Grows both axes from 1 to 1.1 linearly. shrinkScale starts at 1.1, so running it right after
     * this one continues without a jump in size.
     */
    Animator pulseScale(final View view) {
        ValueAnimator pulseGrowAnimator = ValueAnimator.ofFloat(1f, 1.1f);
        pulseGrowAnimator.setDuration(100);
        pulseGrowAnimator.setInterpolator(Easing.getInterpolator(Easing.EasingOption.Linear));
        pulseGrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The same value goes to X and Y, so the view keeps its proportions while it
                // scales.
                view.setScaleX((Float) animation.getAnimatedValue());
                view.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        return pulseGrowAnimator;
    }

    /**
     * Returns the scale from 1.1 to 1 linearly over 200 ms, undoing pulseScale.
     */
    Animator shrinkScale(final View view) {
        ValueAnimator shrinkAndElasticGrowAnimator = ValueAnimator.ofFloat(1.1f, 1f);
        shrinkAndElasticGrowAnimator.setDuration(200);
        shrinkAndElasticGrowAnimator.setInterpolator(Easing.getInterpolator(Easing.EasingOption.Linear));
        shrinkAndElasticGrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setScaleX((Float) animation.getAnimatedValue());
                view.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        return shrinkAndElasticGrowAnimator;
    }

    /**
     * Turns the view from 0 to 90 degrees, so it ends edge-on.
     */
    Animator rotateOutAnimator(final View viewToHide) {
        return rotate(viewToHide, 0, 90);
    }

    /**
     * Starts at -90 degrees and comes back to 0, so the view turns in from the side opposite to
     * where rotateOutAnimator leaves a view.
     */
    Animator rotateInAnimator(final View viewToShow) {
        return rotate(viewToShow, -90, 0);
    }

    Animator fadeOutAnimator(final View viewToHide) {
        return fadeOutAndHide(viewToHide);
    }

    Animator fadeInAnimator(final View viewToShow) {
        return fadeInView(viewToShow);
    }

    /**
     * Rotate.
     *
     * @param view the view to rotate.
     * @param from degrees to rotate from.
     * @param to   degrees to rotate to.
     * @return animator.
     */
    private Animator rotate(final View view, int from, int to) {
        // Because ofInt is used, rotation advances in whole-degree steps.
        ValueAnimator shrinkAndElasticGrowAnimator = ValueAnimator.ofInt(from, to);
        shrinkAndElasticGrowAnimator.setDuration(200);
        shrinkAndElasticGrowAnimator.setInterpolator(Easing.getInterpolator(Easing.EasingOption.Linear));
        shrinkAndElasticGrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setRotation((Integer) animation.getAnimatedValue());
            }
        });
        return shrinkAndElasticGrowAnimator;
    }

    private Animator fadeOutAndHide(final View view) {
        ValueAnimator fadeAway = ValueAnimator.ofFloat(1, 0);
        fadeAway.setDuration(200);
        fadeAway.setInterpolator(Easing.getInterpolator(Easing.EasingOption.Linear));
        fadeAway.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
                // A linear run from 1 to 0 ends at 0, and the 0.0001 tolerance absorbs float
                // error. Once alpha is near zero, the view is hidden by visibility rather than by
                // alpha.
                if (isNearZero(value)) {
                    view.setVisibility(View.GONE);
                    // Reset view for next show.
                    view.setAlpha(1);
                    // Clears the 90 degrees left by rotateOutAnimator when both run together in a
                    // set.
                    view.setRotation(0);
                }
            }
        });
        return fadeAway;
    }

    private Animator fadeInView(final View view) {
        // Changes only alpha, so the view must already be VISIBLE for the fade to show.
        ValueAnimator fadeAway = ValueAnimator.ofFloat(0, 1);
        fadeAway.setDuration(200);
        fadeAway.setInterpolator(Easing.getInterpolator(Easing.EasingOption.Linear));
        fadeAway.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        return fadeAway;
    }

    /**
     * Compares the absolute value with 0.0001F, so tiny negative values also count as zero.
     */
    private boolean isNearZero(float value) {
        return Math.abs(value) < 0.0001F;
    }
}

/*
 * Animates topic views with the animators from ViewAnimatorFactory. show and hide slide a view
 * vertically between its place and an offset equal to its height plus a 72dp dimension. transition
 * swaps two views: both pulse together, then the outgoing view rotates out, fades and shrinks
 * while the incoming one fades in, rotates in and shrinks back at the same time.
 */
package com.calbenor.android.ui.ugc.topic.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.res.Resources;
import android.view.View;

import com.calbenor.android.R;

public class ViewTransitionAnimator {
    /**
     * The factory keeps no state, so one instance serves every animation.
     */
    private ViewAnimatorFactory factory = new ViewAnimatorFactory();

    public void show(final View viewToShow) {
        slide(viewToShow, true);
    }

    public void hide(final View viewToHide) {
        slide(viewToHide, false);
    }

    public void transition(final View viewToHide, final View viewToShow, Animator.AnimatorListener baseAnimatorListener) {

        // Both views are made visible first. The fade-in can then be seen, and the fade-out's GONE
        // at its end is what finally hides the outgoing view.
        viewToShow.setVisibility(View.VISIBLE);
        viewToHide.setVisibility(View.VISIBLE);

        Animator placesAnimator = buildSwapAnimator(viewToHide, viewToShow);
        Animator mapAnimator = buildExitAnimator(viewToHide);
        Animator listAnimator = buildEnterAnimator(viewToShow);
        AnimatorSet s = new AnimatorSet();
        // The pulse runs for 100 ms, then exit and enter run together for 200 ms, so the whole set
        // takes about 300 ms. Each shrinkScale brings a view back from the 1.1 scale the pulse
        // left it at.
        s.play(placesAnimator).before(mapAnimator).with(listAnimator);
        // The listener is attached to the whole set, so its end callback fires only after every
        // part has finished.
        if (baseAnimatorListener != null) {
            s.addListener(baseAnimatorListener);
        }
        s.start();
    }

    private void slide(View view, boolean show) {
        Resources resources = view.getResources();
        float size = resources.getDimension(R.dimen.general_size_72dp);
        // For example, a 400 px tall view with the dimension resolving to 144 px gives an offset
        // of 544 px.
        int translation = (int) (view.getHeight() + size);
        // Skip while a slide is still in progress
        if (isTranslated(view, translation)) {
            return;
        }
        int start = show ? translation : 0;
        int end = show ? 0 : translation;
        factory.slideTranslation(view, start, end).start();
    }

    private boolean isTranslated(View view, int translation) {
        // Returns true only when translationY equals neither 0 nor the full offset, using exact
        // float comparison.
        return !(view.getTranslationY() == 0 || view.getTranslationY() == translation);
    }

    private Animator buildSwapAnimator(View mapView, View placesView) {
        Animator mapAnimator = factory.pulseScale(mapView);
        Animator placesAnimator = factory.pulseScale(placesView);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(mapAnimator, placesAnimator);
        return set;
    }

    private Animator buildExitAnimator(View viewToHide) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(factory.rotateOutAnimator(viewToHide),
                factory.fadeOutAnimator(viewToHide),
                factory.shrinkScale(viewToHide));
        return set;
    }

    private Animator buildEnterAnimator(View viewToShow) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(factory.fadeInAnimator(viewToShow),
                factory.rotateInAnimator(viewToShow),
                factory.shrinkScale(viewToShow));
        return set;
    }
}

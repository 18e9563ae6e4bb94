/*
 * Fades or slides a view while showing or hiding it, tracking at most one animation per view in an
 * AnimTag stored under the R.id.animation tag key. Both animate methods first ask isAnimatingType
 * and ignore a request of the kind already running. Otherwise bindAnimator cancels the running
 * animator, records the new one with its kind code, and starts it. Show animations apply
 * visibility when they start, hide animations only when they finish uncancelled, and the tag is
 * cleared whenever an animation ends.
 */
package com.calbenor.base.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.calbenor.base.R;

import java.beans.ConstructorProperties;

public class ViewAnimUtils {
    /**
     * Alpha runs from the current value, so a reversal midway continues from the partly faded
     * state. Any type other than VISIBLE takes the hide branch.
     */
    public static void animateVisibility(final View view, final int type) {
        // A repeated request of the same kind returns here, so a running animation is not
        // restarted from the beginning.
        if (isAnimatingType(view, type)) {
            return;
        }
        switch (type) {
            default:
                ObjectAnimator animatorGone = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f);
                animatorGone.addListener(new AnimatorListenerAdapter() {
                    // Set when a newer animation cancels this one. The end callback that follows
                    // the cancel then skips the hidden visibility, so a fade-in that replaced it
                    // stays visible. The flag is reset after every end.
                    boolean cancelled = false;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled)
                            view.setVisibility(type);
                        cancelled = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        cancelled = true;
                    }
                });
                bindAnimator(view, animatorGone, animationCode(type));
                break;
            case View.VISIBLE:
                ObjectAnimator animatorVisible = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 1f);
                animatorVisible.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Visibility is applied at the start so the view is drawn from the first
                        // frame of the fade-in.
                        view.setVisibility(type);
                    }
                });
                bindAnimator(view, animatorVisible, animationCode(type));
                break;
        }
    }

    /**
     * Slides translationY from startPos to endPos and follows the same visibility and replacement
     * rules as animateVisibility.
     */
    public static void animateTranslationY(final View view, final int type, int startPos, int endPos) {
        if (isAnimatingType(view, type)) {
            return;
        }
        switch (type) {
            default:
                AnimTag tagGone = (AnimTag) view.getTag(R.id.animation);
                // While a tracked animation runs, the slide starts from the view's current offset
                // instead of startPos, so the view does not jump; the offset is truncated to int.
                if (tagGone != null)
                    startPos = (int) view.getTranslationY();
                ObjectAnimator animatorGone = ObjectAnimator.ofFloat(view, "translationY", startPos, endPos);
                animatorGone.addListener(new AnimatorListenerAdapter() {
                    boolean cancelled = false;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled)
                            view.setVisibility(type);
                        cancelled = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        cancelled = true;
                    }
                });
                bindAnimator(view, animatorGone, animationCode(type));
                break;
            case View.VISIBLE:
                AnimTag tagVisible = (AnimTag) view.getTag(R.id.animation);
                if (tagVisible != null)
                    startPos = (int) view.getTranslationY();
                ObjectAnimator animatorVisible = ObjectAnimator.ofFloat(view, "translationY", startPos, endPos);
                animatorVisible.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setVisibility(type);
                    }
                });
                bindAnimator(view, animatorVisible, animationCode(type));
                break;
        }
    }


    /**
     * Installs animator as the view's only tracked animation, tagged with code, and starts it.
     */
    private static void bindAnimator(final View view, Animator animator, final int code) {
        AnimTag tag = (AnimTag) view.getTag(R.id.animation);
        if (tag != null) {
            // The old animator is cancelled before the new tag is stored. Cancelling fires the old
            // end listener, which clears the tag, so storing first would let that listener erase
            // the new tag.
            tag.animator.cancel();
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTag(R.id.animation, null);
            }
        });
        // The end listener added above clears this tag once the new animator finishes or is
        // cancelled.
        view.setTag(R.id.animation, new AnimTag(animator, code));
        animator.start();
    }

    private static boolean isAnimatingType(View view, int type) {
        return isSameAnimation(view, animationCode(type));
    }

    private static boolean isSameAnimation(View view, int code) {
        AnimTag tag = (AnimTag) view.getTag(R.id.animation);
        return tag != null && code == tag.animationType;
    }

    /**
     * VISIBLE maps to 1001 and every other type to 1002, so INVISIBLE and GONE share a code.
     * Asking for INVISIBLE while a GONE animation runs is ignored, and that animation still ends
     * with GONE.
     */
    private static int animationCode(int type) {
        int code = 1002;
        switch (type) {
            case View.VISIBLE:
                code = 1001;
                break;
            case View.GONE:
                code = 1002;
                break;
            default:
                break;
        }
        return code;
    }

    /**
     * Per-view record of the running animator and its kind code; bindAnimator reads it to cancel
     * the animator, and isSameAnimation reads it to compare kinds.
     */
    public static class AnimTag {
        private Animator animator;

        private int animationType;

        @ConstructorProperties({"animator", "TYPE"})
        public AnimTag(Animator animator, int animationType) {
            this.animator = animator;
            this.animationType = animationType;
        }
    }
}

/*
 * Ties the detail list's scroll position to two views: a bottom part shifted up while the list is
 * near its top, and a top bar that fades in once the list scrolls past 70% of the root height. The
 * scroll listener registered in the constructor passes each scroll offset to updateBottomBarOffset
 * and then to showTopBar or hideTopBar. Only one fade is tracked at a time: a request in the same
 * direction as the tracked fade is ignored, and an opposite one cancels it and starts from the
 * current alpha. removeScrollListener detaches the listener when the page goes away.
 */
package com.calbenor.android.ui.ugc.videodetail.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.widget.VideoDetailRecyclerView;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.widget.easing.Easings;

import java.beans.ConstructorProperties;

public class DetailTopBarController {
    private ImageView backButton;
    private View bottomScrollPart;
    private View topBar;
    private View mainView;
    private ImageView moreButton;
    private TextView giftSenderCount;
    private VideoDetailRecyclerView recyclerView;
    private View rootView;
    /**
     * The last fade started, with its direction. It is not cleared when the fade finishes, so the
     * same-direction check still applies afterwards.
     */
    private TopBarAnimation currentAnimation;

    private VideoDetailRecyclerView.VideoDetailScrollListener scrollListener = new VideoDetailRecyclerView.VideoDetailScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerView == null) {
                return;
            }
            // The offset is read from the field's getScrollTop, not from the listener's argument,
            // which is only null-checked.
            final int scrollTop = DetailTopBarController.this.recyclerView.getScrollTop();
            // A negative scrollTop skips the bottom offset but still decides the top bar.
            if (scrollTop >= 0) {
                updateBottomBarOffset(scrollTop, rootView.getHeight());
            }
            if (isScrolledPastThreshold(scrollTop)) {
                showTopBar();
            } else {
                hideTopBar();
            }
        }
    };

    public DetailTopBarController(View rootView, final VideoDetailFragment fragment) {
        this.rootView = rootView;
        backButton = (ImageView) fragment.findViewByIdSafe(R.id.ivBack);
        bottomScrollPart = this.rootView.findViewById(R.id.bottom_scroll_part);
        recyclerView = (VideoDetailRecyclerView) fragment.findViewByIdSafe(R.id.video_detail_recyclerview_id);
        topBar = fragment.findViewByIdSafe(R.id.rlTopBar);
        moreButton = (ImageView) fragment.findViewByIdSafe(R.id.iv_more);
        giftSenderCount = (TextView) fragment.findViewByIdSafe(R.id.gift_sender_count);
        mainView = fragment.findViewByIdSafe(R.id.main_view);
        recyclerView.addScrollListener(scrollListener);
    }

    private void updateBottomBarOffset(final int scrollTop, final int rootHeight) {
        // The bottom part moves up by rootHeight minus (mainView height minus the comment bar
        // height), less the scroll so far, clamped at zero. For example, root 1920, main view 1800
        // and bar 120 give 240; at scrollTop 100 the part moves up 140 px, and from scrollTop 240
        // on it stays in place.
        final int delta = (rootHeight - (mainView.getHeight() - rootView.getContext().getResources().getDimensionPixelSize(R.dimen.video_detail_comment_bar_height))) - scrollTop;
        final int translation = delta < 0 ? 0 : delta;
        bottomScrollPart.setTranslationY(-translation);
    }

    private boolean isScrolledPastThreshold(final int scrollTop) {
        // The comparison is strict: with a root height of 1000 the bar shows from scrollTop 701
        // and hides at 700 and below.
        return scrollTop > rootView.getHeight() * 0.7f;
    }

    public void removeScrollListener() {
        recyclerView.removeScrollListener(scrollListener);
    }

    private void showTopBar() {
        Logger.debug("AttachScrollView", "startShowBarAnimation()");
        if (currentAnimation != null) {
            if (currentAnimation.show) {
                return;
            }
            currentAnimation.cancelAnimation();
            currentAnimation = null;
        }
        // The bar is made visible before fading from its current alpha, so a half-faded bar
        // resumes from where it was; hiding only fades alpha to 0 and leaves the view visible.
        topBar.setVisibility(View.VISIBLE);
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(topBar, "alpha", topBar.getAlpha(), 1f);
        showAnimator.setDuration(300);
        showAnimator.setInterpolator(Easings.create(9));
        showAnimator.addListener(new AnimatorListenerAdapter() {
            // ObjectAnimator calls onAnimationEnd after onAnimationCancel, so this per-animator
            // flag lets a cancelled show skip switching to the dark icons.
            boolean cancelled = false;
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    backButton.setImageResource(R.drawable.detail_ic_back_black);
                    moreButton.setImageResource(R.drawable.detail_ic_more_vertical_black);
                    giftSenderCount.setTextColor(giftSenderCount.getContext().getResources().getColor(R.color.C2));
                }
            }
        });
        currentAnimation = new TopBarAnimation(true, showAnimator);
        currentAnimation.startAnimation();
    }

    private void hideTopBar () {
        Logger.debug("AttachScrollView", "startHideBarAnimation()");
        if (currentAnimation != null) {
            if (!currentAnimation.show) {
                return;
            }
            currentAnimation.cancelAnimation();
            currentAnimation = null;
        }
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(topBar,
                "alpha",
                topBar.getAlpha(),
                0f);
        hideAnimator.setInterpolator(Easings.create(9));
        hideAnimator.setDuration(300);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // On the hide's end, only the back icon depends on the cancel flag; the more icon
                // and the gift count colour switch back to light either way.
                if (!cancelled) {
                    backButton.setImageResource(R.drawable.detail_ic_back);
                }
                moreButton.setImageResource(R.drawable.detail_ic_more_vertical);
                giftSenderCount.setTextColor(giftSenderCount.getContext().getResources().getColor(R.color.white_70_p));
            }
        });
        currentAnimation = new TopBarAnimation(false, hideAnimator);
        currentAnimation.startAnimation();
    }

    /**
     * Pairs an animator with its direction, so showTopBar and hideTopBar can tell whether the
     * tracked fade already goes their way.
     */
    private class TopBarAnimation {
        boolean show;
        ObjectAnimator topBarAnimator;

        @ConstructorProperties({"show", "topBarAnimation"})
        public TopBarAnimation(final boolean show, final ObjectAnimator topBarAnimation) {
            this.show = show;
            this.topBarAnimator = topBarAnimation;
        }

        public void startAnimation() {
            topBarAnimator.start();
        }

        public void cancelAnimation() {
            topBarAnimator.cancel();
        }
    }

    /**
     * Recomputes the bottom offset from the list's current scroll top, passing the argument as the
     * root height in place of rootView.getHeight().
     */
    public void updateBottomBarFor(final int scrollY) {
        updateBottomBarOffset(recyclerView.getScrollTop(), scrollY);
    }
}

/*
 * Adds a long-press dislike overlay to a feed card. After the card is shown, a delayed long-press
 * handler logs the press and adds two listeners: a touch listener on the nearest
 * TouchObservableLayout ancestor and a scroll listener on the nearest RecyclerView. It then fades
 * in an overlay stretched over the card. A touch outside the overlay, any scroll, a tap on the
 * overlay or hiding the card removes both listeners and fades the overlay out. The dislike button
 * inside the overlay logs the action, shows a toast and posts a delete sync event for the item.
 */
package com.calbenor.android.ui.ugc.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calbenor.android.R;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.android.ui.widgets.TouchObservableLayout;
import com.calbenor.base.app.UtdidHelper;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;

public class NegativeFeedbackCard extends BasePresenter {
    private View dislikeView = null;
    private TouchObservableLayout touchLayout = null;
    private RecyclerView recyclerView = null;

    /**
     * Only a finger-down outside the overlay dismisses it. Moves, ups and touches inside the
     * overlay are ignored.
     */
    private TouchObservableLayout.TouchListener touchListener = (v, event) -> {
        if (!isTouchInsideView(event) && event.getAction() == MotionEvent.ACTION_DOWN) {
            detachListeners();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Every onScrolled call dismisses the overlay, whatever dx and dy are.
            detachListeners();
        }
    };

    private View.OnClickListener dislikeClickListener = v -> {
        // The request id is built from the model timestamp, the same way as in the long-press
        // handler.
        String requestId = UtdidHelper.buildRequestId(getModel().getTimestamp());
        FeedLogUtils.logDislike(requestId, getModel());
        ToastUtils.showToastRes(R.string.share_dislike);
        SyncManager.getInstance().post(SyncEvent.SyncType.DELETE, getModel().getBaseDetail().id);
    };

    private boolean isTouchInsideView(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        int[] location = new int[2];
        dislikeView.getLocationOnScreen(location);
        // Compares raw screen coordinates with the overlay's on-screen box using strict bounds.
        // For example, an overlay at (100,200) sized 300x150 counts x from 101 to 399 and y from
        // 201 to 349 as inside.
        return x > location[0] && x < (location[0] + dislikeView.getWidth())
                && y > location[1] && y < (location[1] + dislikeView.getHeight());
    }

    /**
     * Nothing is bound from the model. The overlay and listeners are set up from onShow and the
     * long press.
     */
    @Override
    protected void onBindModel(EntityWrapper myEntityWrapper) {

    }

    private void attachListeners() {
        // Both ancestors are optional. Without one, the overlay still shows but lacks that way of
        // being dismissed.
        TouchObservableLayout touchLayout = getTouchLayout();
        if (touchLayout != null) {
            touchLayout.addTouchListener(touchListener);
        }

        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }

        showDislikeView(getRootGroup(), getDislikeView());
    }

    private void detachListeners() {
        // Returns early when the overlay was never created or has already been removed from its
        // parent.
        if (dislikeView == null || dislikeView.getParent() == null) {
            return;
        }
        TouchObservableLayout touchLayout = getTouchLayout();
        if (touchLayout != null) {
            touchLayout.removeTouchListener(touchListener);
        }

        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }

        // Fades the overlay out only if it sits in this card's root. The view is removed when the
        // fade ends.
        if (dislikeView != null && dislikeView.getParent() == getRootGroup()) {
            hideDislikeView(getRootGroup(), dislikeView);
        }
    }

    private void showDislikeView(ViewGroup videoGroup, View dislikeView) {
        dislikeView.setAlpha(0f);
        dislikeView.setId(R.id.view_feed_dislike);
        // A view can have only one parent, and addView throws otherwise, so it is detached from
        // any earlier parent first.
        if (dislikeView.getParent() != null) {
            ((ViewGroup)dislikeView.getParent()).removeView(dislikeView);
        }

        videoGroup.addView(dislikeView);
        // Attach the overlay to all four edges (1..4) of the parent (0)
        final ConstraintSet c = new ConstraintSet();
        c.clone((ConstraintLayout) videoGroup);
        // A size of 0 means match-constraints, so together with the side connections below, the
        // overlay fills the card.
        c.constrainHeight(R.id.view_feed_dislike, 0);
        c.constrainWidth(R.id.view_feed_dislike, 0);
        c.connect(R.id.view_feed_dislike, 1, 0, 1);
        c.connect(R.id.view_feed_dislike, 2, 0, 2);
        c.connect(R.id.view_feed_dislike, 3, 0, 3);
        c.connect(R.id.view_feed_dislike, 4, 0, 4);
        c.applyTo((ConstraintLayout) videoGroup);

        // Alpha was reset to 0 above, so every show fades from transparent to opaque over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(dislikeView, "alpha", 0f, 1f);
        animator.setDuration(300);
        animator.start();
    }

    private void hideDislikeView(ViewGroup videoGroup, View dislikeView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(dislikeView, "alpha", 1f, 0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the overlay held in the field, which is the same instance as the
                // parameter once created.
                videoGroup.removeView(NegativeFeedbackCard.this.dislikeView);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Clears any handler left from an earlier show, so a long press within the first 1000 ms
        // does nothing.
        getContentGroup().setOnLongClickListener(null);
        // The long-press handler is installed only after a short delay
        getView().postDelayed(() -> getContentGroup().setOnLongClickListener(v -> {
            // Mock items return false, which leaves the press unconsumed and shows no overlay.
            if (getModel().getCustomInfo().isMock()) {
                return false;
            }
            String requestId = UtdidHelper.buildRequestId(getModel().getTimestamp());
            FeedLogUtils.logLongPress(requestId, getModel());
            attachListeners();
            return true;
        }), 1000);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Hiding the card dismisses an open overlay.
        detachListeners();
    }

    private TouchObservableLayout getTouchLayout() {
        // The ancestor is found once and cached. A null result is searched for again on the next
        // call.
        if (touchLayout == null) {
            touchLayout = ViewUtils.findParentOfType(getView(), TouchObservableLayout.class);
        }
        return touchLayout;
    }

    private RecyclerView getRecyclerView() {
        if (recyclerView == null) {
            recyclerView = ViewUtils.findParentOfType(getView(), RecyclerView.class);
        }
        return recyclerView;
    }
    
    private ViewGroup getContentGroup() {
        return getRootGroup();
    }

    private ViewGroup getRootGroup() {
        return (ViewGroup) getView();
    }
    
    /**
     * Inflated once against the root group and then reused. A tap on the overlay outside its
     * dislike button dismisses it.
     */
    private View getDislikeView() {
        if (dislikeView == null) {
            ViewGroup rootGroup = getRootGroup();
            dislikeView = ViewUtils.inflate(rootGroup, R.layout.ugc_feed_negative_feedback);

            dislikeView.findViewById(R.id.btn_dislike).setOnClickListener(dislikeClickListener);
            dislikeView.setOnClickListener(v -> detachListeners());
        }
        return dislikeView;
    }
}

/*
 * Shows the view count on UGC_FEED cards and the publish time on FOLLOW_FEED cards, and keeps the
 * model's counters in step with events from elsewhere in the app. Two listeners are registered in
 * onShow and removed in onHide, so only cards currently shown react. The follow listener writes
 * the author's followed flag into the model. The sync listener filters events by video id and then
 * adjusts comment, view, like and share counts, removes deleted or reported items from the page,
 * or clears the card mark.
 */
package com.calbenor.android.ui.ugc.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.util.StringUtils;

public class ViewCountCard extends BasePresenter {

    private ImageView viewCountIcon;
    private TextView viewCountText;

    /**
     * Both callbacks tolerate a missing model or user: the target id becomes "" and follow actions
     * are ignored. Otherwise the target is the author uid as a string.
     */
    private FollowManager.FollowActionCallback followListener = new FollowManager.FollowActionCallback() {
        @Override
        public void onFollowAction(boolean isFollow, String targetId) {
            if (getModel() == null || getModel().getUserDetail() == null) {
                return;
            }

            getModel().getUserDetail().followed = isFollow;
        }

        @Override
        public String getTargetId() {
            if (getModel() == null || getModel().getUserDetail() == null) {
                return "";
            }

            return String.valueOf(getModel().getUserDetail().uid);
        }
    };

    private SyncManager.SyncListener syncListener = event -> {
        // Events for any other video id, or for a model with no id, are ignored before the type is
        // checked.
        if (getModel().getBaseDetail() == null || getModel().getBaseDetail().id == null
                || !getModel().getBaseDetail().id.equals(event.getVideoId())) {
            return;
        }

        if (event.getType() == SyncEvent.SyncType.ADD_COMMENT) {
            // Comment counts change only in the model; no view on this card shows them.
            getModel().getBaseDetail().commentCount += 1;
        } else if (event.getType() == SyncEvent.SyncType.DELETE_COMMENT) {
            getModel().getBaseDetail().commentCount -= 1;
        } else if (event.getType() == SyncEvent.SyncType.WATCH) {
            getModel().getBaseDetail().vvCount += 1;

            // The view is refreshed only for UGC_FEED; FOLLOW_FEED cards keep showing the publish
            // time.
            if (getModel().getTemplateType().equals("UGC_FEED")) {
                showViewCount();
            }
        } else if (event.getType() == SyncEvent.SyncType.DELETE || event.getType() == SyncEvent
                .SyncType.REPORT) {
            // Deleted or reported videos are dropped from the page if still present; indexOf finds
            // the first equal entry.
            if (getHolder().getPage().getItems().contains(getModel())) {
                getHolder().getPage().removeItem(getHolder().getPage().getItems().indexOf(getModel()));
            }
        } else if (event.getType() == SyncEvent.SyncType.LIKE) {
            getModel().getBaseDetail().like = true;
            getModel().getBaseDetail().likeCount += 1;
        } else if (event.getType() == SyncEvent.SyncType.DISLIKE) {
            getModel().getBaseDetail().like = false;
            getModel().getBaseDetail().likeCount -= 1;
        } else if (event.getType() == SyncEvent.SyncType.RECREATE_CLICK) {
            if (getModel().getVideoDetail() != null) {
                // Resetting cardMarkType to 0 stops FeedVideoCard.play from requesting the record
                // popup guide for this item.
                getModel().getVideoDetail().cardMarkType = 0;
            }
        } else if (event.getType() == SyncEvent.SyncType.SHARE) {
            if (getModel().getBaseDetail() != null) {
                getModel().getBaseDetail().shareCount += 1;
            }
        }
    };

    @Override
    protected void onBindModel(EntityWrapper model) {
        initViews();

        // Mock cards keep the hidden, empty state just set by initViews.
        if (model.getCustomInfo().isMock()) {
            return;
        }

        if (model.getTemplateType().equals("UGC_FEED")) {
            showViewCount();
        } else if (model.getTemplateType().equals("FOLLOW_FEED")) {
            // Shows the preformatted publish time as plain text with the view-count icon hidden.
            showViewCountText(model.getBaseDetail().publishedTimeFormat);
        }
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
    }

    @Override
    protected void onShow() {
        super.onShow();

        ServiceRegistry.getFollowManager().addFollowActionListener(followListener);
        SyncManager.getInstance().register(syncListener);
    }

    @Override
    protected void onHide() {
        super.onHide();

        ServiceRegistry.getFollowManager().removeFollowActionListener(followListener);
        SyncManager.getInstance().unregister(syncListener);
    }

    private void initViews() {
        viewCountIcon = getView().findViewById(R.id.iv_video_view);
        viewCountText = getView().findViewById(R.id.tv_video_view);
        viewCountIcon.setVisibility(View.GONE);
        viewCountText.setVisibility(View.GONE);
        viewCountText.setText("");
    }

    private void showViewCount() {
        viewCountIcon.setVisibility(View.VISIBLE);
        viewCountText.setVisibility(View.VISIBLE);
        // The raw vvCount goes through StringUtils.formatNumber before display.
        viewCountText.setText(StringUtils.formatNumber(getModel().getBaseDetail().vvCount));
    }

    private void showViewCountText(String countText) {
        viewCountText.setVisibility(View.VISIBLE);
        viewCountIcon.setVisibility(View.GONE);
        viewCountText.setText(countText);
    }
}

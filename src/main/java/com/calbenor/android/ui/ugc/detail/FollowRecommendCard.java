/*
 * Binds a follow-recommendation widget and forwards its click callbacks and exposure logging to
 * the feed log helpers. On bind it finds the widget, sets itself as the widget's listener and sets
 * the follow scene. It then binds the model and installs an exposure action. Unbinding cancels the
 * widget's image loads.
 */
package com.calbenor.android.ui.ugc.detail;

import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.android.ui.widgets.FollowRecommendView;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.card.BasePresenter;

public class FollowRecommendCard extends BasePresenter implements FollowRecommendView.RecommendListener {
    private FollowRecommendView followRecommendView;

    @Override
    protected void onBindModel(EntityWrapper model) {
        initRecommendView();
        // A null model skips both binding and the exposure action, but the widget is still looked
        // up and configured.
        if (model != null) {
            followRecommendView.bind(model);
            setupLogAction();
        }
    }

    private void initRecommendView() {
        followRecommendView = getView().findViewById(R.id.follow_recommend_view);
        followRecommendView.setLogClickListener(this);
        followRecommendView.setFollowScene("MAIN_FOLLOW");
    }

    private void setupLogAction() {
        // This runs later, when the card's exposure is logged, so it keeps the model bound at
        // setup time. It logs the card once, then one entry per video.
        final EntityWrapper model = getModel();
        model.getExposureInfo().logAction = () -> {
            FeedLogUtils.logCardAvatarExposure(model);
            // The loop condition checks the list for null on every pass, so a null list logs only
            // the card entry.
            for (int i = 0; model.getVideoList() != null && i < model.getVideoList().size(); i++) {
                Entity entity = model.getVideoList().get(i);
                // Writes the card's report type and recommend reason into each entity of the video
                // list, so those entities stay changed after logging.
                entity.reportType = model.getReportType();
                entity.recommendReason = model.getEntity().recommendReason;
                EntityWrapper wrapper = new EntityWrapper(entity);
                wrapper.setTimestamp(model.getTimestamp());
                // Each wrapper gets the card timestamp, its 0-based index in the list and the
                // card's recoid.
                wrapper.setPosition(i);
                wrapper.getCustomInfo().setRecoid(model.getCustomInfo().getRecoid());
                FeedLogUtils.logFollowClick(wrapper, false);
            }
        };
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        followRecommendView.cancelImageLoads();
    }

    /**
     * Callback mapping: a follow click logs a sub exposure, an item click logs a follow exposure
     * and a card click logs an avatar exposure.
     */
    @Override
    public void onFollowClick(EntityWrapper wrapper) {
        FeedLogUtils.logSubExposure(wrapper, false);
    }

    @Override
    public void onItemClick(EntityWrapper wrapper) {
        FeedLogUtils.logFollowExposure(wrapper);
    }

    @Override
    public void onCardClick(EntityWrapper wrapper) {
        FeedLogUtils.logAvatarExposure(wrapper, false);
    }
}

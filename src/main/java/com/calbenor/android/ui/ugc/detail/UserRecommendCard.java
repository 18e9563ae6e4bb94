/*
 * Hosts a horizontal list of recommended users inside a feed card and turns its item callbacks
 * into log events. When the card is exposed, it logs one card-level event and then one event per
 * user, each wrapped with that user's index and the card's timestamp. Closing the card removes it
 * from the page's item list; unbinding scrolls the list back to the start.
 */
package com.calbenor.android.ui.ugc.detail;

import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.android.ui.widgets.UserRecommendView;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;

public class UserRecommendCard extends BasePresenter implements UserRecommendView.ItemActionListener {

    private UserRecommendView recommendView;

    @Override
    protected void onBindModel(EntityWrapper model) {
        initRecommendView();

        // A null model skips binding the list, but initLogAction still installs an exposure action
        // that reads getModel() when it runs.
        if (model != null) {
            recommendView.bindModel(model);
        }

        initLogAction();
    }

    private void initRecommendView() {
        recommendView = getView().findViewById(R.id.user_recommend_view);
        // Follow actions from this list are tagged with the "MAIN_FOLLOW" scene.
        recommendView.setFollowScene("MAIN_FOLLOW");
        recommendView.setInnerClickListener(this);
    }

    private void initLogAction() {
        // Runs later, when the card is exposed; user entries are read from the model at that
        // moment.
        getModel().getExposureInfo().logAction = () -> {
            FeedLogUtils.logCardRequestExposure(getModel());

            if (getModel().getUserList() != null) {
                for (int i = 0; i < getModel().getUserList().size(); i++) {
                    Entity entity = getModel().getUserList().get(i);
                    // Writes the card's report type onto each user entity itself, so it persists
                    // on the shared entities and is not limited to the log wrapper.
                    entity.reportType = getModel().getReportType();
                    EntityWrapper logWrapper = new EntityWrapper(entity);
                    logWrapper.setTimestamp(getModel().getTimestamp());
                    // The position logged is the user's index within this list (0, 1, 2...), not
                    // the card's position in the feed.
                    logWrapper.setPosition(i);
                    FeedLogUtils.logAvatarCardExposure(logWrapper);
                }
            }
        };
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        // A recycled view starts again at the first user instead of the previous item's scroll
        // offset.
        recommendView.scrollToStart();
    }

    @Override
    public void onCloseClick() {
        // The card is removed only if the page still holds it; indexOf finds the first entry equal
        // to this model.
        if (getHolder().getPage().getItems().contains(getModel())) {
            getHolder().getPage().removeItem(getHolder().getPage().getItems().indexOf(getModel()));
        }

        FeedLogUtils.logExitClick();
    }

    @Override
    public void onItemClick(EntityWrapper wrapper) {
        FeedLogUtils.logAvatarClick(wrapper);
    }

    @Override
    public void onFollowClick(EntityWrapper wrapper) {
        FeedLogUtils.logFollowButtonClick(wrapper);
    }

    @Override
    public void onMoreClick(EntityWrapper wrapper) {

    }
}

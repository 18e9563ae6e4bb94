/*
 * Binds a topic-recommendation widget and forwards its four click callbacks to the feed log
 * helpers. On bind it finds the widget, binds the model and installs an exposure action that logs
 * the card and then each video. It also registers the widget's scroll view as ignored by the
 * activity's swipe-back layout. Unbinding scrolls the widget back to the start, cancels its loads
 * and unregisters the scroll view.
 */
package com.calbenor.android.ui.ugc.detail;

import android.app.Activity;

import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.android.ui.widgets.TopicRecommendView;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.TopicSceneDetail;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.widget.swipeback.SwipeBackLayout;
import com.calbenor.base.widget.swipeback.SwipeBackManager;

public class TopicRecommendCard extends BasePresenter implements TopicRecommendView.TopicClickListener {
    private TopicRecommendView topicRecommendView;
    private SwipeBackLayout swipeBackLayout;
    @Override
    protected void onBindModel(EntityWrapper myEntityWrapper) {
        initTopicView();
        if(myEntityWrapper != null){
            topicRecommendView.bindTopic(myEntityWrapper);

            }
        // Runs whether or not the passed wrapper is null, and dereferences getModel() at once.
        setupLogAction();
        // Casts the view's context to Activity. The layout is kept in a field so that onUnbind
        // removes the view from the same one.
        swipeBackLayout = SwipeBackManager.getInstance().getSwipeBackLayout((Activity) getView().getContext());
        swipeBackLayout.addIgnoredView(topicRecommendView.getScrollView());
        }

    private void initTopicView(){
        topicRecommendView = getView().findViewById(R.id.topic_recommend_view);
        topicRecommendView.setLogClickListener(this);
    }

    private void setupLogAction() {
        // The action calls getModel() when it runs instead of capturing it, so it logs the model
        // bound at exposure time.
        getModel().getExposureInfo().logAction = () -> {
            FeedLogUtils.logThemeCardShow(getModel());
            for (int i = 0; getModel().getVideoList() != null && i < getModel().getVideoList().size(); i++) {
                Entity entity = getModel().getVideoList().get(i);
                // Sets the report type directly on the list's entity.
                entity.reportType = getModel().getReportType();
                // Each video gets a new TopicSceneDetail holding a copy of the card's id, title
                // and topic type.
                TopicSceneDetail topicSceneDetail = new TopicSceneDetail();
                topicSceneDetail.id = getModel().getTopicSceneDetail().id;
                topicSceneDetail.title = getModel().getTopicSceneDetail().title;
                topicSceneDetail.topicType = getModel().getTopicSceneDetail().topicType;
                entity.topicSceneDetail = topicSceneDetail;

                EntityWrapper wrapper = new EntityWrapper(entity);
                wrapper.setTimestamp(getModel().getTimestamp());
                // The position is the 0-based index in the video list.
                wrapper.setPosition(i);
                FeedLogUtils.logThemeVideoExposure(wrapper);
            }
        };
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
        // Resets the scroll and cancels loads before unregistering the scroll view from the
        // swipe-back layout that was stored at bind.
        topicRecommendView.scrollToStartAndCancelLoads();
        swipeBackLayout.removeIgnoredView(topicRecommendView.getScrollView());
    }

    @Override
    public void onJoinClick(EntityWrapper entityWrapper) {
        FeedLogUtils.logThemeClick(entityWrapper);
    }

    @Override
    public void onItemClick(EntityWrapper entityWrapper) {
        FeedLogUtils.logThemeCardExposure(entityWrapper);
    }

    @Override
    public void onTopicClick(EntityWrapper entityWrapper) {
        FeedLogUtils.logThemeTitleClick(entityWrapper);
    }

    @Override
    public void onMoreClick(EntityWrapper entityWrapper) {
        FeedLogUtils.logMoreThemeClick(entityWrapper);
    }
}

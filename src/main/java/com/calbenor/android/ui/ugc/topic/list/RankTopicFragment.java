/*
 * Shows the topic ranking tab in a three-column grid with its own topic_rank_fragment layout. Its
 * feed comes from the rank endpoint through a TopicRankEmptyPage. Each request carries the topic
 * id under a "topicName" parameter plus the video id, and data changes are forwarded to
 * onDataRefresh.
 */
package com.calbenor.android.ui.ugc.topic.list;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;

import com.ali.android.record.ui.widget.GridSpacingDecoration;
import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.topic.TopicStatics;
import com.calbenor.android.ui.ugc.topic.feed.TopicRankEmptyPage;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.WrapContentGridLayoutManager;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.callback.BooleanCallback;

public class RankTopicFragment extends BaseTopicFragment {

    /**
     * Packs the argument keys read by BaseTopicFragment.onCreate, and sets the scroll callback
     * through the setter.
     */
    public static RankTopicFragment newInstance(String id, String videoId, BooleanCallback scrollCallback) {
        RankTopicFragment rankTopicFragment = new RankTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ugc_topic_id", id);
        bundle.putString("ugc_topic_video_id", videoId);
        rankTopicFragment.setArguments(bundle);
        rankTopicFragment.setCallback(scrollCallback);
        return rankTopicFragment;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Three columns with a matching three-span decoration of 1dp spacing.
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, ScreenUtils.dpToPx(1.0F)));
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setMoveDuration(300L);
        recyclerView.setItemAnimator(defaultItemAnimator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerView.getAdapter());
        // A retry logs the same "hot" / "reload" event as HotTopicFragment.
        setRetryListener(v -> TopicStatics.trackEvent("hot", "reload"));
    }

    @Override
    protected FeedPage createPage() {
        // Uses TopicRankEmptyPage where the hot and new tabs use HashTagPage.
        pageController = new TopicRankEmptyPage();
        String url = UrlConfig.buildUrl("/gateway/topic/v1/rank");
        pageController.getLoader().setUrl(url);
        pageController.getLoader().setTag("theme");
        pageController.getLoader().setUrlBuilder((s, params, i) -> {
            // The topic id is sent under "topicName" here, while the hot and new tabs send it as
            // "topicId".
            params.putParam("topicName", topicId);
            params.putInt("topicType", 0);
            params.putParam("vid", topicVideoId);
            return s;
        });
        pageController.addObserver(dataObserver);
        return pageController;
    }

    @Override
    public int getTabTitleResId() {
        return R.string.topic_rank;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Calls onDataRefresh whenever the page data changes.
     */
    private DataObserver dataObserver = new DataObserver() {

        @Override
        protected void onDataChanged(PageRequest pageRequest) {
            RankTopicFragment.this.onDataRefresh();
        }
    };

    /**
     * Replaces the inherited layout with the rank-specific one.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.topic_rank_fragment;
    }
}

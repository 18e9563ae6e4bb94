/*
 * Shows the "hot" topic tab as a three-column grid. Its feed comes from the hot endpoint through a
 * HashTagPage built with 0, and every request carries the topic id and video id read by
 * BaseTopicFragment. Data changes are forwarded to the onDataRefresh hook.
 */
package com.calbenor.android.ui.ugc.topic.list;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;

import com.ali.android.record.ui.widget.GridSpacingDecoration;
import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.topic.TopicStatics;
import com.calbenor.android.ui.ugc.topic.feed.HashTagPage;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.WrapContentGridLayoutManager;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.callback.BooleanCallback;

public class HotTopicFragment extends BaseTopicFragment {

    /**
     * The bundle keys match those read in BaseTopicFragment.onCreate. The scroll callback is set
     * through the setter, not stored in the bundle.
     */
    public static HotTopicFragment newInstance(String id, String videoId, BooleanCallback scrollCallback) {
        HotTopicFragment hotTopicFragment = new HotTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ugc_topic_id", id);
        bundle.putString("ugc_topic_video_id", videoId);
        hotTopicFragment.setArguments(bundle);
        hotTopicFragment.setCallback(scrollCallback);
        return hotTopicFragment;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Three columns with a matching three-span decoration of 1dp spacing between cells.
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, ScreenUtils.dpToPx(1.0F)));
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setMoveDuration(300L);
        recyclerView.setItemAnimator(defaultItemAnimator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerView.getAdapter());
        // A retry logs a "hot" / "reload" tracking event.
        setRetryListener(v -> TopicStatics.trackEvent("hot", "reload"));
    }

    @Override
    protected FeedPage createPage() {
        // The page is stored in pageController as well as returned, so the base class and the sync
        // or observer code use the same instance.
        pageController = new HashTagPage(0);
        String url = UrlConfig.buildUrl("/gateway/topic/v1/hot");
        pageController.getLoader().setUrl(url);
        pageController.getLoader().setTag("theme");
        // Runs for each request, so topicId and topicVideoId are read at that moment. It adds
        // parameters only and returns the URL unchanged.
        pageController.getLoader().setUrlBuilder((s, params, i) -> {
            params.putParam("topicId", topicId);
            params.putInt("topicType", 0);
            params.putParam("vid", topicVideoId);
            return s;
        });
        // dataObserver forwards every data change to onDataRefresh.
        pageController.addObserver(dataObserver);
        return pageController;
    }

    @Override
    public int getTabTitleResId() {
        return R.string.topic_hot;
    }

    /**
     * Gives ScrollableHelper the grid as the view whose scrolling it tracks.
     */
    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private DataObserver dataObserver = new DataObserver() {

        @Override
        protected void onDataChanged(PageRequest pageRequest) {
            HotTopicFragment.this.onDataRefresh();
        }
    };
}

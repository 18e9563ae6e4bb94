/*
 * Backs the "hot" tab of a topic set: its feed page requests the hot-list endpoint and shows the
 * results in a three-column grid. createPage builds a TopicTemplatePage whose loader adds the
 * topic id, type and video referrer, taken from the base-class fields, to each request body.
 * loadData runs the base setup first and then replaces the RecyclerView's layout, spacing,
 * animation and retry reporting. newInstance stores the arguments under the keys that
 * BaseTopicSetFragment.onCreate reads.
 */
package com.calbenor.android.ui.ugc.topicset.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;

import com.ali.android.record.ui.widget.GridSpacingDecoration;
import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.topicset.page.TopicTemplatePage;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.WrapContentGridLayoutManager;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.ScreenUtils;

public class HotTopicSetFragment extends BaseTopicSetFragment {
    /**
     * The arguments travel in the Bundle, but the scroll listener is set only on this instance and
     * is not part of that Bundle.
     */
    public static HotTopicSetFragment newInstance(String topicSetId, String topicSetRefer, int topicSetType, String vidRefer, ScrollDirectionListener scrollListener) {
        HotTopicSetFragment fragment = new HotTopicSetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("topic_set_id", topicSetId);
        bundle.putString("topic_set_refer", topicSetRefer);
        bundle.putInt("topic_set_type", topicSetType);
        bundle.putString("topic_set_vid_refer", vidRefer);
        fragment.setArguments(bundle);
        fragment.setScrollListener(scrollListener);
        return fragment;
    }

    @Override
    protected FeedPage createPage() {
        // This page is built with argument 0, while NewTopicSetFragment passes 1.
        pageController = new TopicTemplatePage(0);
        String url = UrlConfig.buildUrl("/gateway/topic/v1/hot");
        pageController.getLoader().setUrl(url);
        pageController.getLoader().setTag("theme_music");
        // The lambda reads topicSetId, topicSetType and vidRefer when it is invoked, not when it
        // is created; the URL passes through unchanged.
        pageController.getLoader().setUrlBuilder((url1, body, paramsType) -> {
            body.putParam("topicId", topicSetId);
            body.putInt("topicType", topicSetType);
            body.putParam("vid", vidRefer);
            return url1;
        });
        return pageController;
    }

    @Override
    protected void loadData() {
        // The base setup runs first because it attaches the scroll listener and the empty view
        // that the lines below build on.
        super.loadData();
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 3));
        // The spacing is one dp converted to pixels, applied across the same 3 columns as the grid
        // span.
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, ScreenUtils.dpToPx(1.0F)));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setMoveDuration(300L);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerView.getAdapter());
        // A retry on this tab only reports a click event with module "hot" and action "reload".
        setRetryListener(v -> {
            ClickEvent clickEvent = new ClickEvent();
            clickEvent.setModuleAndRecord("hot");
            clickEvent.setActionAndRecord("reload");
            AnalyticsReporter.reportClick(clickEvent);
        });
    }

    @Override
    public int getTabTitleResId() {
        return R.string.topic_hot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View getScrollableView() {
        // Hands the grid to ScrollableHelper as the view that scrolls inside this container.
        return recyclerView;
    }
}

/*
 * Shows the "new" topic tab in the same three-column grid as the hot tab, fed from the new
 * endpoint through a HashTagPage built with 1. It also listens for DELETE sync events. When a
 * deleted video's id matches an item in the loaded list, it requests the page again, and the
 * listener is unregistered in onDestroy.
 */
package com.calbenor.android.ui.ugc.topic.list;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.View;

import com.ali.android.record.ui.widget.GridSpacingDecoration;
import com.calbenor.android.R;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.topic.TopicStatics;
import com.calbenor.android.ui.ugc.topic.feed.HashTagPage;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.WrapContentGridLayoutManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.callback.BooleanCallback;

import java.util.List;

public class NewTopicFragment extends BaseTopicFragment {

    /**
     * Packs the same argument keys BaseTopicFragment.onCreate reads, and sets the scroll callback
     * directly.
     */
    public static NewTopicFragment newInstance(String id, String videoId, BooleanCallback scrollCallback) {
        NewTopicFragment newTopicFragment = new NewTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ugc_topic_id", id);
        bundle.putString("ugc_topic_video_id", videoId);
        newTopicFragment.setArguments(bundle);
        newTopicFragment.setCallback(scrollCallback);
        return newTopicFragment;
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
        // A retry logs a "new" / "reload" tracking event.
        setRetryListener(v -> TopicStatics.trackEvent("new", "reload"));
        // Paired with the unregister in onDestroy(), so DELETE events stop reaching this fragment after
        // that.
        SyncManager.getInstance().register(syncListener, SyncEvent.SyncType.DELETE);
    }

    @Override
    protected FeedPage createPage() {
        // Differs from the hot tab only in the constructor argument and the endpoint.
        pageController = new HashTagPage(1);
        String url = UrlConfig.buildUrl("/gateway/topic/v1/new");
        pageController.getLoader().setUrl(url);
        pageController.getLoader().setTag("theme");
        // Adds topicId, a topicType of 0 and the video id to each request, and returns the URL
        // unchanged.
        pageController.getLoader().setUrlBuilder((s, params, i) -> {
            params.putParam("topicId", topicId);
            params.putInt("topicType", 0);
            params.putParam("vid", topicVideoId);
            return s;
        });
        pageController.addObserver(dataObserver);
        return pageController;
    }

    @Override
    public int getTabTitleResId() {
        return R.string.topic_new;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the DELETE events registered in loadData.
        SyncManager.getInstance().unregister(syncListener, SyncEvent.SyncType.DELETE);
    }

    private DataObserver dataObserver = new DataObserver() {

        @Override
        protected void onDataChanged(PageRequest pageRequest) {
            NewTopicFragment.this.onDataRefresh();
        }
    };

    // Reloads the list when one of its videos has been deleted
    private SyncManager.SyncListener syncListener = syncEvent -> {
        // Ignores events while logged out, events without a video id, and events before the page
        // exists.
        if (!ServiceRegistry.getUserManager().isLoggedIn()) {
            return;
        } else if (syncEvent == null || TextUtils.isEmpty(syncEvent.getVideoId()) || null == pageController) {
            return;
        }

        // An empty or null item list means there is nothing to match, so no reload happens.
        List<EntityWrapper> items = pageController.getItems();
        if (items == null || items.size() <= 0) {
            return;
        }

        EntityWrapper wrapper;
        // Scans in order and skips null entries. For example, with items [A, null, B] and a
        // deleted id equal to B's, it passes A, skips the null, matches at index 2 and reloads
        // once. The return after the first match means duplicates cause only one request.
        for (int i = 0; i < items.size(); i++) {
            wrapper = items.get(i);
            if (wrapper == null) {
                continue;
            } else if (syncEvent.getVideoId().equals(wrapper.getBaseDetail().id)) {
                // Requests the page with false, unlike the error retry in the base class, which
                // passes true.
                requestPage(false, "topic_new");
                return;
            }
        }
    };
}

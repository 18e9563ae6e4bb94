/*
 * Shows the user's favorited hashtags as a vertical list, loaded from the favorites endpoint with
 * favoriteType 1. It follows the same pattern as FavVideoFragment. Its sync listener, registered
 * in onCreate() and removed in onDestroy(), responds to both favorite additions and deletions by
 * only setting dirty, so onResume() reloads once. onShow() and onHide() send the theme collection
 * analytics events.
 */
package com.calbenor.android.ui.fav;

import android.os.Bundle;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.WrapContentLinearLayoutManager;
import com.calbenor.base.basefragment.exposure.ExposureManager;
import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.net.UrlConfig;

public class HashtagFavFragment extends ListFragment {
    /**
     * Becomes true when any FAV_ADD or FAV_DEL event arrives after the last reload; it is read and
     * cleared only in onResume().
     */
    private boolean dirty = false;

    /**
     * Any favorite add or delete only sets the flag; the reload itself waits for onResume().
     */
    private SyncManager.SyncListener syncListener = e -> dirty = true;

    public static HashtagFavFragment newInstance() {
        return new HashtagFavFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same two types are passed to unregister in onDestroy(); keep both lists identical.
        SyncManager.getInstance().register(syncListener, SyncEvent.SyncType.FAV_ADD, SyncEvent.SyncType.FAV_DEL);
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout.c(true);
        // Uses a single-column linear list, unlike the three-column grid used for videos.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerView.getAdapter());
        showEmptyState();
    }

    private void showEmptyState() {
        // The empty state's click handler opens the topic recommendation screen, passing true.
        ErrorCustomInfo errorCustomInfo = new ErrorCustomInfo(R.string.fav_no_hash_tag_faved, R.string.fav_go_trending_hashtags, 0, 0, e -> {
            NavigationUtils.openTopicRecommend(getActivity(), true);
        });
        errorCustomInfo.visRetry = true;
        setErrorCustomInfo(errorCustomInfo);
    }

    @Override
    protected FeedPage createPage() {
        String url = UrlConfig.buildUrl("/gateway/favorite/v1/list");
        SimpleFeedPage result = new SimpleFeedPage();
        result.getLoader().setUrl(url);
        result.getLoader().setTag("collection");
        result.getLoader().setUrlBuilder((e, p, o) -> {
            // 1 selects hashtag favorites on the shared endpoint; FavVideoFragment passes 0.
            p.putInt("favoriteType", 1);
            return e;
        });

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        ExposureManager.getInstance().attach(null);
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Hashtag favorites are reported under the theme collection page.
        FavAnalytics.FavEventTracker.reportThemeCollectionShown();
    }

    @Override
    protected void onHide() {
        super.onHide();
        FavAnalytics.FavEventTracker.reportThemeCollectionHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: three favorite changes while another screen was on top give one request with
        // reason "resume" on return, after which dirty is false again.
        if (dirty) {
            requestPage(false, "resume");
            dirty = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncManager.getInstance().unregister(syncListener, SyncEvent.SyncType.FAV_ADD, SyncEvent.SyncType.FAV_DEL);
    }
}

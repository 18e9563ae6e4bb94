/*
 * Shows the user's favorited videos in a three-column grid, loaded from the favorites list
 * endpoint with favoriteType 0. The sync listener, registered in initViews() and removed in
 * onDestroy(), keeps the list in step with deletions made elsewhere. Matching items are dropped at
 * once, and events without an entity set dirty so that onResume() reloads. onShow() and onHide()
 * send the video collection analytics events, and an empty list shows a prompt whose button opens
 * the home screen.
 */
package com.calbenor.android.ui.fav;

import android.os.Bundle;

import com.ali.android.record.ui.widget.GridSpacingDecoration;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.WrapContentGridLayoutManager;
import com.calbenor.base.basefragment.exposure.ExposureManager;
import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;

public class FavVideoFragment extends ListFragment {
    /**
     * Events carrying an entity remove the matching item in place. Events without one only mark
     * the list so it reloads at the next onResume().
     */
    private SyncManager.SyncListener syncListener = e -> {
        Entity mEntity = e.getEntity();
        if (mEntity != null) {
            if (e.getType() == SyncEvent.SyncType.DELETE || e.getType() == SyncEvent.SyncType.FAV_DEL) {
                // Scans the list by index and removes the first item whose base detail id equals
                // the event's. An item or entity that lacks a base detail is skipped rather than
                // compared.
                for (int i = 0; i < pageController.getItems().size(); i++) {
                    EntityWrapper oldData = (EntityWrapper) pageController.getItems().get(i);
                    if (oldData == null || oldData.getBaseDetail() == null
                            || mEntity.baseDetail == null) {
                        continue;
                    } else if (oldData.getBaseDetail().id.equals(mEntity.baseDetail.id)) {
                        pageController.removeItem(i);
                        // When that removal empties the list, a new request with reason "like" is
                        // posted through the RecyclerView to run 1000 ms later.
                        if (CollectionUtils.isEmpty(pageController.getItems())) {
                            recyclerView.postDelayed(() -> requestPage(false, "like"), 1000);
                        }
                        // Stops after the first match, so only one item is removed per event.
                        break;
                    }
                }
            }
        } else {
            dirty = true;
        }
    };

    /**
     * Set only by the sync listener, and cleared by onResume() after it requests a page.
     */
    private boolean dirty;

    public static FavVideoFragment newInstance() {
        return new FavVideoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout.c(true);
        // The span count of 3 must match the 3 passed to GridSpacingDecoration.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, ScreenUtils.dpToPx(1.0F)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerView.getAdapter());
        showEmptyState();
        // The type list must match the one passed to unregister in onDestroy().
        SyncManager.getInstance().register(syncListener, SyncEvent.SyncType.FAV_DEL);
    }

    private void showEmptyState() {
        // Builds the empty-state resources and click handler; the handler opens the home screen
        // with an empty Bundle.
        ErrorCustomInfo errorCustomInfo = new ErrorCustomInfo(R.string.fav_no_video_faved, R.string.back_to_home, 0, 0, e -> {
            NavigationUtils.openHome(getActivity(), new Bundle());
        });
        errorCustomInfo.visRetry = true;
        setErrorCustomInfo(errorCustomInfo);
    }

    @Override
    protected FeedPage createPage() {
        // Uses the same endpoint and "collection" tag as HashtagFavFragment; only favoriteType
        // differs (0 here, 1 there). The URL builder adds that param and returns e unchanged.
        String url = UrlConfig.buildUrl("/gateway/favorite/v1/list");
        SimpleFeedPage result = new SimpleFeedPage();
        result.getLoader().setUrl(url);
        result.getLoader().setTag("collection");
        result.getLoader().setUrlBuilder((e, p, o) -> {
            p.putInt("favoriteType", 0);
            return e;
        });

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Attaches null to the ExposureManager while this fragment is paused.
        ExposureManager.getInstance().attach(null);
    }

    @Override
    protected void onShow() {
        super.onShow();
        FavAnalytics.FavEventTracker.reportVideoCollectionShown();
    }

    @Override
    protected void onHide() {
        super.onHide();
        FavAnalytics.FavEventTracker.reportVideoCollectionHidden();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (dirty) {
            // However many sync events arrived while away, one request with reason "resume" is
            // made and the flag is cleared.
            requestPage(false, "resume");
            dirty = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncManager.getInstance().unregister(syncListener, SyncEvent.SyncType.FAV_DEL);
    }
}

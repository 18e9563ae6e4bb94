/*
 * Shows the popular feed in a two-column vertical waterfall grid through a UgcFeedPage controller.
 * createPage sets the loader's endpoint and page size, and loadData installs the layout manager
 * and item spacing once the base class has loaded.
 */
package com.calbenor.android.test.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.calbenor.android.ui.widgets.recycleview.decoration.StaggeredItemDecoration;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.SpeedWaterfallLayoutManager;
import com.calbenor.android.ui.ugc.feed2.UgcFeedPage;
import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.net.UrlConfig;

public class UgcFeedFragment extends ListFragment {
    protected RecyclerView.LayoutManager layoutManager;

    @Override
    protected void loadData() {
        super.loadData();

        // Uses the same grid setup as HomepageFeedFragment: two spans stacked vertically with the
        // default staggered spacing.
        layoutManager = new SpeedWaterfallLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(StaggeredItemDecoration.createDefault());
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected FeedPage createPage() {
        pageController = new UgcFeedPage();
        pageController.getLoader().setUrl(UrlConfig.buildUrl("/gateway/homepage/v2/popular"));
        // Adds only pgSize=20 to the parameters; the URL itself is returned unchanged.
        pageController.getLoader().setUrlBuilder((url, params, operate) -> {
            params.putParam("pgSize", "20");
            return url;
        });
        return pageController;
    }
}

/*
 * Shows a plain list fed from the leaderboard endpoint through a SimpleFeedPage tagged
 * "activity_rank". It takes no topic arguments and adds no request parameters, and its lifecycle
 * overrides only call the superclass.
 */
package com.calbenor.android.ui.ugc.topic.list;

import android.os.Bundle;

import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.net.UrlConfig;

public class LeaderboardFragment extends ListFragment {

    public static LeaderboardFragment newInstance() {
        LeaderboardFragment leaderboardFragment = new LeaderboardFragment();
        // An empty bundle means getArguments returns non-null even though nothing is passed.
        leaderboardFragment.setArguments(new Bundle());
        return leaderboardFragment;
    }

    @Override
    protected FeedPage createPage() {
        // No URL builder is set, so requests use the built URL as is.
        pageController = new SimpleFeedPage();
        String url = UrlConfig.buildUrl("/gateway/topic/v1/leaderboard");
        pageController.getLoader().setUrl(url);
        pageController.getLoader().setTag("activity_rank");
        return pageController;
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onHide() {
        super.onHide();
    }
}

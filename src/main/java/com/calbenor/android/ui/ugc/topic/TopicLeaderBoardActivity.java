/*
 * Shows the leaderboard screen. It sets up a header with a title and a back action, plus a rules
 * button that opens a web page for the user's language. It then places a LeaderboardFragment in
 * the container. Page views are reported on resume and pause.
 */
package com.calbenor.android.ui.ugc.topic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.topic.list.LeaderboardFragment;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.ViewUtils;

public class TopicLeaderBoardActivity extends BaseFragmentActivity {

    private HeaderView headerView;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_leader_board_activity);
        initHeader();
        initFragment();
    }

    private void initHeader() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setTitleRes(R.string.leader_board);
        headerView.setBackClickListener(view -> finish());
        ViewUtils.setOnClickById(this, R.id.rules, (View view) -> {
            // The user's language is appended as a query parameter.
            String url = "https://rules.example/activity/rules?lang=" + AppSettings.getLanguageUser();
            NavigationUtils.openWebView(TopicLeaderBoardActivity.this, url, "");
        });
    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        // The tag check stops a second fragment being added when a recreated activity has already
        // restored one.
        if (fragmentManager.findFragmentByTag(LeaderboardFragment.class.getSimpleName()) == null) {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, LeaderboardFragment.newInstance(), LeaderboardFragment.class.getSimpleName());
            // Allows the commit even after the state has been saved.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause both report the "activity_rank" page.
        AnalyticsReporter.reportPageView("activity_rank");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageViewEvent event = new PageViewEvent();
        event.setPage("activity_rank");
        AnalyticsReporter.report(event);
    }
}

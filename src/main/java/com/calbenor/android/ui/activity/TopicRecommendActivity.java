/*
 * Screen that hosts a topic list fragment, created with false and "feedBanner", in its fragment
 * container under a back button. The fragment is added only on a fresh create, and analytics for
 * "topic_recommend" are reported on resume and on pause.
 */
package com.calbenor.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.mainframe.follow.TopicListFragment;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.PageViewEvent;

public class TopicRecommendActivity extends BaseFragmentActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_recommend);
        bindBackButton();
        // After a restore the fragment manager recreates the fragment on its own, so it is added
        // only when there is no saved state, which avoids stacking a second copy.
        if (savedInstanceState == null) {
            showFeedFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindBackButton() {
        findViewById(R.id.back_rl).setOnClickListener(v -> finish());
    }

    public void showFeedFragment() {
        final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        TopicListFragment mainContentFragment = TopicListFragment.newInstance(false, "feedBanner");
        // The fragment is added under an empty tag.
        String fragmentTag = "";
        t.add(R.id.fragment_container, mainContentFragment, fragmentTag);
        t.show(mainContentFragment);
        t.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageViewEvent event = new PageViewEvent();
        event.setPage("topic_recommend");
        AnalyticsReporter.report(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsReporter.reportPageView("topic_recommend");
    }
}

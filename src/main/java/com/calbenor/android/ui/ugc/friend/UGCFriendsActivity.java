/*
 * Hosts FriendsListFragment under a header whose title and analytics page name depend on a friend
 * type taken from the launching intent. The header back button, the system back key and the
 * swipe-back gesture each report an exit event tagged with how the user left. Every exit event
 * carries the count the list fragment recorded. onCreate adds the "MAIN_FOLLOW" follow source, and
 * page views are reported on resume and pause.
 */
package com.calbenor.android.ui.ugc.friend;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.manager.share.ShareLauncher;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.widget.followview.FollowSourceHelper;
import com.calbenor.base.widget.swipeback.SwipeBackManager;

public class UGCFriendsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private HeaderView headerView;
    private Activity activity;
    private FriendsListFragment listFragment;

    /**
     * getStringExtra returns null when the extra is absent, so this default is kept only when
     * getIntent() is null. A null type selects the Facebook title and the "facebook_invite" page
     * name.
     */
    private String friendType = "FIND_FRIENDS_TIPS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        if (getIntent() != null) {
            friendType = getIntent().getStringExtra("friend_type_key");
        }

        setContentView(R.layout.activity_find_friends);
        // Runs after setContentView because both init methods look up views in that layout.
        initHeader();
        initFragment();

        // "MAIN_FOLLOW" is the follow source until onDestroy removes it.
        FollowSourceHelper.addSource("MAIN_FOLLOW");
    }

    private void initHeader() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.setTitle(getHeaderTitle());
        headerView.setBackClickListener(view -> {
            // finish() comes first; trackExit still reads the count from listFragment afterwards.
            finish();
            trackExit("button");
        });
        headerView.findViewById(R.id.btn_invite).setOnClickListener(view -> {
            // The invite share opens only when there is a current user; otherwise the tap is
            // ignored.
            if (ServiceRegistry.getUserManager().getUser() != null) {
                ShareLauncher.shareInvite(activity);
            }
        });
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // When a fragment is already present under this tag, no new one is added and listFragment
        // stays null, so the reported counts are 0.
        if (fm.findFragmentByTag(FriendsListFragment.class.getSimpleName()) == null) {
            listFragment = FriendsListFragment.newInstance(friendType);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.container, listFragment, listFragment.getClass().getSimpleName());
            // commitAllowingStateLoss lets the commit proceed even after state has been saved, at
            // the risk that the transaction is lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }

        // A swipe-back reports an exit with "slide" as the action detail.
        SwipeBackManager.getInstance().getSwipeBackLayout(this).setSlideCallback(type -> {
            trackExit("slide");
        });
    }

    private String getHeaderTitle(){
        if ("FIND_FRIENDS_TIPS".equals(friendType) || "INVITE_FRIENDS".equals(friendType)) {
            return activity.getResources().getString(R.string.find_friends);
        }
        return activity.getResources().getString(R.string.platform_facebook);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FollowSourceHelper.removeSource("MAIN_FOLLOW");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageViewEvent pageViewEvent = new PageViewEvent();
        // Only the Facebook branch (the else case) also sends facebook_num with the pause event.
        if ("FIND_FRIENDS_TIPS".equals(friendType)) {
            pageViewEvent.setPage("facebook_find");
        } else if ("INVITE_FRIENDS".equals(friendType)) {
            pageViewEvent.setPage("find_friends");
        } else {
            pageViewEvent.setPage("facebook_invite");
            pageViewEvent.addArg("facebook_num", String.valueOf(getFacebookFriendCount()));
        }
        AnalyticsReporter.report(pageViewEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("FIND_FRIENDS_TIPS".equals(friendType)) {
            AnalyticsReporter.reportPageView("facebook_find");
        } else if ("INVITE_FRIENDS".equals(friendType)) {
            AnalyticsReporter.reportPageView("find_friends");
        } else {
            AnalyticsReporter.reportPageView("facebook_invite");
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key reports an exit with "system" after the default back handling.
        super.onBackPressed();
        trackExit("system");
    }

    private void trackExit(String action) {
        ClickEvent event = new ClickEvent();
        event.setModule("top");
        event.setAction("exit");
        event.addArg("action_detail", action);
        event.addArg("facebook_num", String.valueOf(getFacebookFriendCount()));
        AnalyticsReporter.reportTask(event);
    }

    /**
     * Returns 0 while no list fragment has been created here.
     */
    private long getFacebookFriendCount() {
        return listFragment == null ? 0 : listFragment.getFacebookCount();
    }
}

/*
 * Hosts a single follow list for one user: tab index 0 from the intent shows FollowingFragment,
 * any other value shows FollowerListFragment, and both receive the guest uid. A follow source
 * label matching the tab is added on create and removed on destroy, page views are reported on
 * resume and pause, and exits by swipe or the system back key are reported as click events. While
 * the shown fragment is in search mode, the back key leaves search instead of closing the screen.
 */
package com.calbenor.android.ui.ugc.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.widget.followview.FollowSourceHelper;
import com.calbenor.base.widget.swipeback.SwipeBackManager;

public class UGCMeFollowActivity extends BaseFragmentActivity {
    private FollowingFragment followingFragment;
    private FollowerListFragment followerFragment;
    private int tabIndex = 0;
    private String guestUid;
    private boolean fromAtInfo;

    /**
     * No "key_at_info" extra is put here, so activities started this way read fromAtInfo as false
     * and keep swipe-back enabled.
     */
    public static void start(Context context, int tabIndex, String guestUid) {
        Intent intent = new Intent(context, UGCMeFollowActivity.class);
        intent.putExtra("key_tab_index", tabIndex);
        intent.putExtra("key_uid", guestUid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_follow_activity);
        tabIndex = getIntent().getIntExtra("key_tab_index", 0);
        guestUid = getIntent().getStringExtra("key_uid");
        fromAtInfo = getIntent().getBooleanExtra("key_at_info", false);

        initFragment();

        if (!fromAtInfo) {
            // When swipe-back is enabled, a slide-out reports an exit with detail "slide".
            SwipeBackManager.getInstance().getSwipeBackLayout(this).setSlideCallback(type -> reportExit("slide"));
        } else {
            SwipeBackManager.getInstance().getSwipeBackLayout(this).disableSwipeBack();
        }
        // onDestroy uses the same tabIndex expression, so the label removed there matches the one
        // added here.
        FollowSourceHelper.addSource(tabIndex == 0 ? "FOLLOWING" : "FOLLOWER");
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (tabIndex == 0) {
            // The tag lookup keeps a restored fragment from being added twice after recreation.
            // The field holds the restored fragment, or a new one added here.
            followingFragment = (FollowingFragment) fm.findFragmentByTag(FollowingFragment.class.getSimpleName());
            if (followingFragment == null) {
                followingFragment = FollowingFragment.newInstance(guestUid, fromAtInfo);
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, followingFragment, FollowingFragment.class.getSimpleName());
                ft.commitAllowingStateLoss();
            }
        } else {
            followerFragment = (FollowerListFragment) fm.findFragmentByTag(FollowerListFragment.class.getSimpleName());
            if (followerFragment == null) {
                followerFragment = FollowerListFragment.newInstance(guestUid);
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, followerFragment, FollowerListFragment.class.getSimpleName());
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercept the back key while a search is showing
        boolean somebodyProcessed = false;
        // initFragment only fills the field for the current tab, so whichever fragment passes this
        // check is the one chosen below by tabIndex.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && ((followingFragment != null && followingFragment.isInSearchMode()) ||
                (followerFragment != null && followerFragment.isInSearchMode()))) {
            if (tabIndex == 0) {
                followingFragment.exitSearch();
            } else {
                followerFragment.exitSearch();
            }
            somebodyProcessed = true;
        }

        if (!somebodyProcessed) {
            return super.onKeyDown(keyCode, event);
        } else {
            // Returning true consumes the back key, so the activity stays open after leaving
            // search.
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tabIndex == 0) {
            AnalyticsReporter.reportPageView("following");
        } else {
            AnalyticsReporter.reportPageView("follower");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FollowSourceHelper.removeSource(tabIndex == 0 ? "FOLLOWING" : "FOLLOWER");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageViewEvent pageViewEvent = new PageViewEvent();
        if (tabIndex == 0) {
            pageViewEvent.setPage("following");
        } else {
            pageViewEvent.setPage("follower");
        }
        AnalyticsReporter.report(pageViewEvent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs only when onKeyDown passed the back key on, meaning no search was showing.
        reportExit("system");
    }

    /**
     * Detail values passed in this class are "slide" for swipe-back and "system" for the back key.
     */
    private void reportExit(String detail) {
        ClickEvent exitClickEvent = new ClickEvent();
        exitClickEvent.setModuleAndRecord("top");
        exitClickEvent.setActionAndRecord("exit");
        exitClickEvent.addArg("action_detail", detail);
        AnalyticsReporter.reportTask(exitClickEvent);
    }
}

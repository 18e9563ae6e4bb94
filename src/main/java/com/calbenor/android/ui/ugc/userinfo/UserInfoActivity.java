/*
 * Profile screen for the user id passed in the intent extras. It pairs a detail presenter for the
 * user's data with a tab presenter for the content tabs. onCreate builds both presenters and
 * registers upload, delete-sync, login and follow listeners plus a follow source, and onDestroy
 * removes each of these five registrations. The listeners feed changes into the presenters.
 * onPause and onResume report page views that differ depending on whether
 * tabPresenter.isValidTab(userId) holds ("myspace") or not ("avatar"). trackExit reports leaving
 * the screen by back press or swipe.
 */
package com.calbenor.android.ui.ugc.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ali.android.record.bridge.upload.listener.UploadListenerAdapter;
import com.ali.android.record.bridge.upload.core.UploadManager;
import com.ali.android.record.bridge.upload.bean.UploadBean;
import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.android.ui.ugc.userinfo.tab.UserInfoTabPresenter;
import com.calbenor.android.ui.ugc.userinfo.tab.UserInfoTabView;
import com.calbenor.android.ui.ugc.userinfo.userdetail.UserDetailLoader;
import com.calbenor.android.ui.ugc.userinfo.userdetail.UserDetailPresenter;
import com.calbenor.android.ui.ugc.userinfo.userdetail.UserDetailView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;
import com.calbenor.base.widget.followview.FollowSourceHelper;
import com.calbenor.base.widget.swipeback.SwipeBackManager;

import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseFragmentActivity {
    private String userId;
    private String refer;
    private UserDetailPresenter detailPresenter;
    private UserInfoTabPresenter tabPresenter;
    /**
     * Empty until the first onResume, then "myspace" or "avatar".
     */
    private String trackSource = "";
    private UploadListenerAdapter uploadListener;

    IUserManager.LoginListener userListener = new IUserManager.LoginListener() {
        @Override
        public void onLoginResult(User user, IUserManager.LoginSource source) {
            onUserChanged(user);
        }

        @Override
        public void onUserChanged(User user) {
            // userId must be non-null here; it stays null when the intent carried no extras. The
            // self user is re-cached only when this profile is the logged-in user.
            if (userId.equals(ServiceRegistry.getUserManager().getUid())) {
                detailPresenter.cacheSelfUser();
            }
        }
    };

    FollowManager.FollowActionCallback followListener = new FollowManager.FollowActionCallback() {
        @Override
        public void onFollowAction(boolean isFollow, String uid) {
            // The follow flag changes only when the uid that was followed or unfollowed is this
            // profile.
            if (uid != null && uid.equals(userId)) {
                detailPresenter.updateFollowFlag(isFollow ? 1 : 0);
            }
            // Depends on the uid that onResume stored in UserBadges, not on which uid was
            // followed; it passes 1 for a follow and 0 for an unfollow.
            if (uid != null && UserBadges.isCurrentUid(userId)) {
                detailPresenter.updateFollowCount(isFollow ? 1 : 0);
            }
        }

        @Override
        public String getTargetId() {
            return userId;
        }
    };

    private SyncManager.SyncListener syncListener = event -> {
        if (event != null && !TextUtils.isEmpty(event.getVideoId())) {
            // Each delete event carrying a non-empty video id lowers the count once.
            detailPresenter.decrementVideoCount();
        }
    };

    private void refreshAfterUpload() {
        if (detailPresenter != null) {
            detailPresenter.refreshUser();
        }
        if (tabPresenter != null) {
            tabPresenter.dispatchRefresh("uploadsuccess");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ugc_userinfo_activity);
        // Must run before the presenters are built, because they receive userId and refer.
        readIntentExtras();

        detailPresenter = new UserDetailPresenter(this, new UserDetailLoader(), new UserDetailView(this, userId, refer), userId);
        detailPresenter.cacheSelfUser();

        tabPresenter = new UserInfoTabPresenter(new UserInfoTabView(this, userId, refer), userId, refer);
        tabPresenter.reload();

        uploadListener = new UploadListenerAdapter() {
            @Override
            public void onSuccess(UploadBean uploadBean) {
                super.onSuccess(uploadBean);
                refreshAfterUpload();
            }
        };
        // Registered only after both presenters exist, so refreshAfterUpload finds them non-null.
        UploadManager.getInstance().addListener(uploadListener);

        // A swipe-back gesture reports an exit with the detail "slide".
        SwipeBackManager.getInstance().getSwipeBackLayout(this).setSlideCallback(type -> trackExit("slide"));

        SyncManager.getInstance().register(syncListener, SyncEvent.SyncType.DELETE);
        ServiceRegistry.getUserManager().addLoginListener(userListener);
        ServiceRegistry.getFollowManager().addFollowActionListener(this.followListener);

        FollowSourceHelper.addSource(refer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tabPresenter == null) {
            return;
        }
        if (tabPresenter.isValidTab(userId)) {
            Map<String, String> params = new HashMap<>();
            // Tab key 0 reports "create" and key 1 reports "like"; any other key leaves r_tab_name
            // unset.
            switch (tabPresenter.getTabs().keyAt(tabPresenter.getCurrentTab())) {
                case 0:
                    params.put("r_tab_name", "create");
                    break;
                case 1:
                    params.put("r_tab_name", "like");
                    break;
            }
            // Converted to a 1-based position: tab index 0 is sent as "1".
            params.put("r_tab_pos", tabPresenter.getCurrentTab() + 1 + "");
            AnalyticsManager.getInstance().setCommonParams(params);

            PageViewEvent pageViewEvent = new PageViewEvent();
            pageViewEvent.setPage("myspace");
            AnalyticsReporter.report(pageViewEvent);
        } else {
            PageViewEvent pageViewEvent = new PageViewEvent();
            pageViewEvent.setPage("avatar");
            pageViewEvent.addArg("avatar_id", userId);
            pageViewEvent.addArg("avatar_title", detailPresenter.getCurrentUser() == null ? "" : detailPresenter.getCurrentUser().getNickname());
            // Sends "1" when the value is positive, otherwise "0".
            pageViewEvent.addArg("is_empty", UserBadges.getSelfVipExtend() > 0 ? "1" : "0" + "");
            AnalyticsReporter.report(pageViewEvent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // There is no null check here, unlike onPause; this relies on onCreate having built
        // tabPresenter.
        boolean isMine = tabPresenter.isValidTab(userId);
        if (isMine) {
            AnalyticsReporter.reportPageView("myspace");
            trackSource = "myspace";
        } else {
            PageViewEvent pageViewEvent = new PageViewEvent();
            pageViewEvent.setPage("avatar");
            pageViewEvent.addArg("avatar_id", userId);
            AnalyticsReporter.report(pageViewEvent.onPageShow());
            trackSource = "avatar";
        }
        // Records this profile's uid, which the follow listener's isCurrentUid check compares
        // against.
        UserBadges.setCurrentUid(userId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detailPresenter.detach();
        tabPresenter.stopAnimations();
        UploadManager.getInstance().removeListener(uploadListener);
        SyncManager.getInstance().unregister(syncListener, SyncEvent.SyncType.DELETE);
        ServiceRegistry.getUserManager().removeLoginListener(userListener);
        ServiceRegistry.getFollowManager().removeFollowActionListener(this.followListener);

        FollowSourceHelper.removeSource(refer);

        // Runs after the presenter is detached. The "me_follower" key is consumed only when the
        // loaded user matches UserBadges' current user.
        if (UserBadges.isCurrentUser(getCurrentUser())) {
            ServiceRegistry.getKeyValueStore().consume("me_follower");
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Both fields stay null when there is no intent or no extras.
                userId = bundle.getString("user_id");
                refer = bundle.getString("refer");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        trackExit("system");
    }

    private void trackExit(String trigger) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setModuleAndRecord("top");
        clickEvent.setActionAndRecord("exit");
        clickEvent.addArg("action_detail", trigger);
        AnalyticsReporter.report(clickEvent);
    }

    /**
     * Reloads only when no user has been loaded yet, so a loaded profile is not fetched again.
     */
    public void refreshDetailIfEmpty() {
        if (detailPresenter != null && detailPresenter.getCurrentUser() == null) {
            detailPresenter.refreshUser();
        }
    }

    public String getTrackSource() {
        return trackSource;
    }

    /**
     * No null checks, so this may only be called after onCreate has built both presenters.
     */
    public void refreshAll() {
        detailPresenter.refreshUser();
        tabPresenter.refreshAll();
    }

    public User getCurrentUser() {
        return detailPresenter != null ? detailPresenter.getCurrentUser() : null;
    }

    public void refreshTabs() {
        if (tabPresenter != null) {
            tabPresenter.reloadTabs();
        }
    }
}

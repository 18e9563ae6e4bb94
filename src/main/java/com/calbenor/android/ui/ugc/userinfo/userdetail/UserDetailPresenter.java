/*
 * Binds the profile header to a UseCase that holds the loaded User, starting a load on
 * construction and registering a like/dislike sync listener and a follower red-dot listener that
 * detach removes. Navigation actions read the cached result through getCurrentUser. Counter
 * updates edit that User object in place and then post it again with postResult, so the view
 * renders the change. Follower red-dot state reaches the view as a Message with what 1 and a
 * Bundle holding "visible" and "num".
 */
package com.calbenor.android.ui.ugc.userinfo.userdetail;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.calbenor.android.R;
import com.calbenor.android.base.usecase.UseCase;
import com.calbenor.android.base.usecase.UseCaseBinder;
import com.calbenor.android.base.usecase.UseCaseView;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.manager.KeyValueStore;
import com.calbenor.base.model.redpoint.RedPointStatus;
import com.calbenor.base.model.user.User;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.StringUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.followview.FollowSourceHelper;

import java.util.Map;

public class UserDetailPresenter extends UseCaseBinder<User, String> {
    /**
     * LIKE adds one to the like count and DISLIKE subtracts one. Other sync types are ignored.
     */
    private SyncManager.SyncListener syncListener = new SyncManager.SyncListener() {
        @Override
        public void onSyncEvent(SyncEvent event) {
            if (event.getType() == SyncEvent.SyncType.LIKE || event.getType() == SyncEvent.SyncType.DISLIKE) {
                updateLikeCount(SyncEvent.SyncType.LIKE == event.getType());
            }
        }
    };

    /**
     * Re-sends the follower message whenever the stored red-dot map changes, using the
     * "me_follower" entry.
     */
    private KeyValueStore.MapCallback followListener = new KeyValueStore.MapCallback() {
        @Override
        public void onMapLoaded(Map<String, RedPointStatus> map) {
            RedPointStatus status = map.get("me_follower");
            sendFollowMessage(getCurrentUser(), status.isShow(), status.getNum());
        }
    };

    /**
     * The load starts before the listeners are registered. An event that arrives before the result
     * only changes anything if a user is already cached.
     */
    public UserDetailPresenter(Context context, UseCase<User, String> useCase, UseCaseView<User> view, String params) {
        super(context, useCase, view, params);
        this.useCase.execute(params);
        SyncManager.getInstance().register(syncListener);
        ServiceRegistry.getKeyValueStore().addListener("me_follower", followListener);
    }


    /**
     * Errors are ignored, so the view keeps the last user it showed.
     */
    @Override
    public void onError(Throwable throwable) {
    }

    /**
     * Opens the editor only for the logged-in user's own profile. Nothing is tracked otherwise.
     */
    public void openEditor(String fromModule) {
        User user = this.useCase.getResult();
        if (user != null && UserBadges.isCurrentUid(user.getUid())) {
            NavigationUtils.openProfileEdit(getContext());
            trackEvent(fromModule, "edit");
        }
    }

    /**
     * Passes 0 for following and 1 for followers to openMeFollowForUid. The click is tracked
     * whether the list opens or the privacy toast is shown.
     */
    public void openFollowing() {
        if (canViewFollowList()) {
            NavigationUtils.openMeFollowForUid(getContext(), 0, getCurrentUser().getUid());
        } else {
            ToastUtils.showToastRes(R.string.settings_follow_privacy);
        }

        trackEvent("top", "following");
    }

    public void openFollowers() {
        if (canViewFollowList()) {
            NavigationUtils.openMeFollowForUid(getContext(), 1, getCurrentUser().getUid());
        } else {
            ToastUtils.showToastRes(R.string.settings_follow_privacy);
        }
        // Consumes the follower red dot only on the user's own profile.
        clearFollowerNotice(getCurrentUser());
        trackEvent("top", "follower");
    }

    public void showHearts() {
        if (getCurrentUser() != null) {
            CommonDialog builder = CommonDialog.create(getContext()).setTopImage(R.drawable.userinfo_hears_received, false)
                    .setTitleRes(R.string.user_hearts_received)
                    .setSingleRightTextRes(R.string.g_ok)
                    .setSingleButton(true)
                    .setContent(String.format(getContext().getString(R.string.user_hearts_received_content),
                            getCurrentUser().getNickname(), StringUtils.formatNumber(getCurrentUser().getLikedNum())));
            builder.display();

            trackEvent("top", "hearts");
        }
    }

    public void refreshUser() {
        this.useCase.execute(params);
    }

    /**
     * Posts the user manager's cached user, so the user's own profile can show at once, before any
     * network result.
     */
    public void cacheSelfUser() {
        if (isSelf()) {
            User user = ServiceRegistry.getUserManager().getUser();
            if (user != null) {
                useCase.postResult(user);
            }
        }
    }

    /**
     * Changes the count by exactly one with no floor. For example, a like count of 0 followed by a
     * DISLIKE gives -1.
     */
    public void updateLikeCount(boolean like) {
        User user = this.useCase.getResult();
        if (user != null) {
            int count = user.getLikeNum();
            if (like) {
                count += 1;
                user.setLikeNum(count);
            } else {
                count -= 1;
                user.setLikeNum(count);
            }
            this.useCase.postResult(user);

        }
    }

    public void decrementVideoCount() {
        User user = this.useCase.getResult();
        if (user != null) {
            int count = user.getVideoNum();
            user.setVideoNum(count - 1);
            this.useCase.postResult(user);
        }
    }

    public void updateFollowFlag(int followFlag) {
        // Only 0 and 1 are accepted. The followed count changes only when the flag really changes:
        // flag 0 to 1 with 100 followers gives 101. The user is then reposted and reloaded from
        // the server, but the loader skips that reload while another load is in progress.
        if (followFlag == 0 || followFlag == 1) {
            User user = this.useCase.getResult();
            if (user != null) {
                if (user.getFollowFlag() != followFlag) {
                    user.setFollowFlag(followFlag);
                    int count = user.getFollowedNum();
                    if (followFlag == 1) {
                        count += 1;
                        user.setFollowedNum(count);
                    } else {
                        count -= 1;
                        user.setFollowedNum(count);
                    }
                }
                this.useCase.postResult(user);
                this.useCase.execute(user.getUid());
            }
        }
    }

    /**
     * Unlike updateFollowFlag, this does not check the previous state, so repeated calls keep
     * adding to or subtracting from the count.
     */
    public void updateFollowCount(int followFlag) {
        if (followFlag == 0 || followFlag == 1) {
            User user = this.useCase.getResult();
            if (user == null) {
                return;
            }
            int count = user.getFollowNum();
            if (followFlag == 1) {
                count += 1;
                user.setFollowNum(count);
            } else {
                count -= 1;
                user.setFollowNum(count);
            }
            this.useCase.postResult(user);
        }
    }

    @Override
    public void detach() {
        super.detach();
        // Cancelling makes the loader ignore any later run.
        useCase.cancel();
        SyncManager.getInstance().unregister(syncListener);
        ServiceRegistry.getKeyValueStore().removeListener("me_follower", followListener);
    }

    public boolean isSelf() {
        // Compares against params, the uid the presenter was built with, rather than the loaded
        // user.
        return ServiceRegistry.getUserManager().isLoggedIn() && ServiceRegistry.getUserManager().getUid().equals(params);
    }

    public void trackEvent(String module, String action) {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord(module);
        event.setActionAndRecord(action);
        if (getCurrentUser() != null) {
            event.addArg("avatar_id", getCurrentUser().getUid());
            event.addArg("avatar_title", getCurrentUser().getNickname());
        }
        // "sub" events add the follow source. Follow-list events record whether the list could be
        // viewed.
        if ("sub".equals(action)) {
            event.addArg("sub_source", FollowSourceHelper.getSourceInfo().name);
        }
        if ("following".equals(action) || "follower".equals(action)) {
            event.addArg("is_eff", canViewFollowList() ? "1" : "0");
        }
        AnalyticsReporter.reportTask(event);
    }

    public User getCurrentUser() {
        return this.useCase.getResult();
    }


    /**
     * Allowed on the user's own profile, or when followPrivacy is anything other than 1. A missing
     * user or an empty uid gives false.
     */
    public boolean canViewFollowList() {
        return getCurrentUser() != null && !TextUtils.isEmpty(getCurrentUser().getUid()) && (getCurrentUser().getUid().equals(ServiceRegistry.getUserManager().getUid())
                || getCurrentUser().getFollowPrivacy() != 1);
    }

    public void notifyFollowState(User user) {
        RedPointStatus status = ServiceRegistry.getKeyValueStore().getStatus("me_follower");
        sendFollowMessage(user, status.isShow(), status.getNum());
    }

    private boolean isCurrentUser(User user) {
        String currentId = ServiceRegistry.getUserManager().getUid();
        return user != null && !CollectionUtils.isEmpty(user.getUid()) && !CollectionUtils.isEmpty(currentId) && currentId.equals(user.getUid());
    }

    /**
     * The dot is visible only on the user's own profile while the store says to show it. The count
     * is sent either way.
     */
    private void sendFollowMessage(User user, boolean showDot, int count) {
        Message msg = new Message();
        msg.what = 1;

        Bundle bundle = new Bundle();
        bundle.putBoolean("visible", isCurrentUser(user) && showDot);
        bundle.putInt("num", count);
        msg.obj = bundle;
        this.view.onMessage(msg);
    }

    private void clearFollowerNotice(User user) {
        if (isCurrentUser(user)) {
            ServiceRegistry.getKeyValueStore().consume("me_follower");
        }
    }
}

/*
 * Static helpers for user identity and badge display. They compare uids with the logged-in
 * account, hold a process-wide current uid and the user's own vip extend value, and test vip
 * extend values against bit flags to pick a badge icon. The ask-for-videos request is sent at once
 * when logged in; otherwise a login dialog is shown, and the request is retried once login
 * succeeds.
 */
package com.calbenor.android.ui.ugc.userinfo.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;
import com.calbenor.base.util.ToastUtils;

public class UserBadges {
    /**
     * Set by callers through setCurrentUid; getCurrentUid reads it back as an empty string until
     * then.
     */
    private static String currentUid;
    private static int selfVipExtend = 0;

    // Bit flags checked against User#getVipExtend()
    private static int musicianFlag = 1;
    private static int verifiedFlag = 4;

    public static boolean isCurrentUser(User user) {
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return false;
        }

        // When logged out, the uid to compare against is empty. A user with an empty uid has
        // already returned false, so a logged-out caller never matches.
        String uid = ServiceRegistry.getUserManager().isLoggedIn() ? ServiceRegistry.getUserManager().getUid() : "";
        return user.getUid().equals(uid);
    }

    public static boolean isCurrentUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }

        String loginUid = ServiceRegistry.getUserManager().isLoggedIn() ? ServiceRegistry.getUserManager().getUid() : "";
        return uid.equals(loginUid);
    }

    public static void setCurrentUid(String uid) {
        currentUid = uid;
    }

    public static String getCurrentUid() {
        return currentUid == null ? "" : currentUid;
    }

    public static int getSelfVipExtend() {
        return selfVipExtend;
    }

    public static void setSelfVipExtend(int selfVipExtend) {
        UserBadges.selfVipExtend = selfVipExtend;
    }

    public static void requestAskForVideos(final Activity activity, final String userId) {
        if (ServiceRegistry.getUserManager().isLoggedIn()) {
            ToastUtils.showToastRes(R.string.ugc_author_ask_for_videos_message);
            GatewayApi.iWantSee(userId);
            return;
        }

        // A finishing or null activity gets no dialog, so the request is dropped without feedback.
        if (activity != null && !activity.isFinishing()) {
            ServiceRegistry.getUserManager().createLoginDialog(activity, new IUserManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    // After login succeeds, this second call finds the user logged in and takes
                    // the toast-and-request branch.
                    requestAskForVideos(activity, userId);
                }
            }, IUserManager.LoginSource.ASK_FOR_VIDEOS);
        }
    }

    public static boolean isMusician(User user) {
        // Tests bit value 1; for example, vipExtend 5 has both this bit and the verified bit 4
        // set.
        return user != null && (user.getVipExtend()& musicianFlag) > 0;
    }

    public static boolean hasMusicianFlag(int vipExtend) {
        return (musicianFlag & vipExtend) > 0;
    }

    public static boolean isVerified(User user) {
        return user != null && (user.getVipExtend() & verifiedFlag) > 0;
    }

    public static boolean hasVerifiedFlag(int vipExtend) {
        return (verifiedFlag & vipExtend) > 0;
    }

    /**
     * Musician takes priority over verified: with vipExtend 5 the musician icon shows. With
     * neither bit set the view is hidden, so a reused view does not keep an earlier badge.
     */
    public static void showVipBadge(final ImageView ivIcon, final int vipExtend, boolean iconTiny) {
        if (UserBadges.hasMusicianFlag(vipExtend)) {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(iconTiny ? R.drawable.icon_musician_tiny : R.drawable.icon_musician_small);
        } else if(UserBadges.hasVerifiedFlag(vipExtend)) {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(iconTiny ? R.drawable.icon_v_tiny : R.drawable.icon_v_small);
        } else {
            ivIcon.setVisibility(View.GONE);
        }
    }
}

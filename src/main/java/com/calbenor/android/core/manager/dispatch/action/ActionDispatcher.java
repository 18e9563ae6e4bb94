/*
 * Presents the actions built by ActionBuilder: duet, invite and like actions become dialogs, and a
 * wallet action starts a network fetch whose result picks a wallet dialog. All state is static:
 * currentDialog tracks the dialog most recently shown, each show path cancels it on the main
 * thread after a 300 ms delay before building a new one, and each dialog's onDismiss clears the
 * reference. walletRequesting, together with the wallet token saved in AppSettings, drops a
 * repeated wallet request while one is in flight. When the user isn't logged in, the follow steps
 * run only after a guest login succeeds.
 */
package com.calbenor.android.core.manager.dispatch.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.nier.model.Origin;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.wallet.api.WalletApi;
import com.calbenor.android.wallet.bean.WalletQualification;
import com.calbenor.android.wallet.bean.WalletResponse;
import com.calbenor.android.wallet.manager.WalletDialogHelper;
import com.calbenor.android.wallet.manager.WalletDialogManager;
import com.calbenor.android.wallet.invite.WalletInviteManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.ShowEvent;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.follow.FollowResponse;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.followview.FollowSourceHelper;

import java.util.HashMap;
import java.util.Map;

public class ActionDispatcher {
    /**
     * Holds the dialog most recently shown by any method here; each dialog's onDismiss sets it
     * back to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static CommonDialog currentDialog;
    /**
     * True from the start of a wallet fetch until its success or error callback runs.
     */
    private static boolean walletRequesting = false;

    /**
     * Called before a new dialog is built so the previous one is closed first; a dialog that is no
     * longer showing is left alone.
     */
    private static void dismissDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.cancel();
        }
    }

    public static void showDuetInvite(final Activity activity, final DuetAction action) {
        // The dialog is built 300 ms later on the main handler, so this method returns before
        // anything is shown; activity and action are captured for that later run.
        AppContext.getMainHandler().postDelayed(() -> {
            dismissDialog();
            currentDialog = CommonDialog.create(activity)
                    .setContent(String.format(activity.getResources().getString(R.string.duet_invite), action.getDuetUserName()))
                    .setLeftTextRes(R.string.g_later)
                    .setRightTextRes(R.string.g_start)
                    .setTopImage(R.drawable.invite_img, true)
                    .setListener(new CommonDialog.Listener() {
                        @Override
                        public void onLeftClick() { // left
                            trackDuetClick(action, "cancel");
                        }

                        @Override
                        public void onRightClick() { // right
                            // Following the duet author is skipped when the current uid is empty
                            // or equals the author's uid; a logged-out user is first sent through
                            // a guest login, and the follow then happens only in its success
                            // callback.
                            IUserManager manager = ServiceRegistry.getUserManager();
                            if (manager.isLoggedIn()) {
                                if (!TextUtils.isEmpty(manager.getUid()) && !manager.getUid().equals(action.getDuetUid())) {
                                    ServiceRegistry.getFollowManager().followUser(action.getDuetUid(), FollowSourceHelper.getSourceInfo().id, null);
                                }
                            } else {
                                manager.login(activity, "guest", new IUserManager.LoginCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (!TextUtils.isEmpty(manager.getUid()) && !manager.getUid().equals(action.getDuetUid())) {
                                            ServiceRegistry.getFollowManager().followUser(action.getDuetUid(), FollowSourceHelper.getSourceInfo().id, null);
                                        }
                                    }
                                }, IUserManager.LoginSource.GP);
                            }
                            // Navigation to the recorder happens at once, without waiting for the
                            // login above to finish. The origin carries the duet video id and a
                            // dueted flag, and resType 3 is set on the video.
                            Video video = new Video();
                            Origin origin = new Origin();
                            origin.setVid(action.getDuetVid());
                            origin.setDueted(true);
                            video.setOrigin(origin);
                            video.setResType(3);
                            // For duet
                            RecordNav.navigateToRecord(activity, ToRecordExtra.builder()
                                    .video(video)
                                    .build());
                            // Click tracking runs after navigation; the left button tracks
                            // "cancel" and this one "duet".
                            trackDuetClick(action, "duet");
                        }

                        @Override
                        public void onSingleButtonClick() {
                        }

                        @Override
                        public void onDismiss(boolean auto) {
                            currentDialog = null;
                        }
                    })
                    .display();
            // The window event is reported right after display, once per dialog built.
            trackDuetWindow(action);
        }, 300);
    }

    public static void startWalletFlow(Activity activity, WalletAction action) {
        // Returns early while a request is in flight if the new token matches the stored one,
        // counting two empty tokens as a match. Example: a call with token "abc" sets the flag and
        // stores "abc"; a second "abc" call before the response returns here, while a call with
        // "xyz" goes on and overwrites the stored token.
        if (walletRequesting && ((CollectionUtils.isEmpty(action.getToken()) && CollectionUtils.isEmpty(AppSettings.getWalletToken()))
                || (!CollectionUtils.isEmpty(action.getToken()) && action.getToken().equals(AppSettings.getWalletToken())))) {
            return;
        }
        walletRequesting = true;
        // The token is stored before the fetch, so a duplicate call arriving meanwhile matches the
        // check above.
        if (!CollectionUtils.isEmpty(action.getToken())) {
            AppSettings.setWalletToken(action.getToken());
        }
        WalletApi.fetchWalletInfo(action.getToken(), new ResponseCallback<WalletResponse>() {
            @Override
            public void onSuccess(WalletResponse response) {
                // The flag is cleared on both outcomes so a later call can start a new fetch; the
                // stored token is kept.
                walletRequesting = false;
                // A null qualification is handled by applyQualification, which then returns
                // without changes.
                applyQualification(activity, response.getQualification(), action);
            }

            @Override
            public void onError(Throwable error) {
                walletRequesting = false;
            }
        });
    }

    /**
     * Shows the follow prompt only for a logged-in user whose uid is non-empty and differs from
     * the inviter's; a logged-out user is logged in as guest first and the same check runs in the
     * success callback. A self-invite shows nothing.
     */
    public static void showInvite(final Activity activity, final InviteAction action) {
        AppContext.getMainHandler().postDelayed(() -> {
            dismissDialog();
            IUserManager userManager = ServiceRegistry.getUserManager();
            if (userManager.isLoggedIn()) {
                if (!TextUtils.isEmpty(userManager.getUid()) && !userManager.getUid().equals(action.getInviteUid())) {
                    showInviteFollow(activity, action);
                }
            } else {
                userManager.login(activity, "guest", new IUserManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        if (!TextUtils.isEmpty(userManager.getUid()) && !userManager.getUid().equals(action.getInviteUid())) {
                            showInviteFollow(activity, action);
                        }
                    }
                }, IUserManager.LoginSource.GP);
            }
        }, 300);
    }

    /**
     * Relies on showInvite having dismissed the earlier dialog. Only the single-button handler
     * acts: it follows the inviter and tracks "know".
     */
    private static void showInviteFollow(final Activity activity, final InviteAction action) {
        currentDialog = CommonDialog.create(activity)
                .setContent(String.format(activity.getResources().getString(R.string.invite_follow), action.getInviteUserName()))
                .setSingleButton(true)
                .setSingleRightTextRes(R.string.report_email_tips_ok)
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onLeftClick() { // left

                    }

                    @Override
                    public void onRightClick() { // right

                    }

                    @Override
                    public void onSingleButtonClick() {
                        ServiceRegistry.getFollowManager().followUser(action.getInviteUid(), FollowSourceHelper.getSourceInfo().id, null);
                        trackInviteClick(action, "know");
                    }

                    @Override
                    public void onDismiss(boolean auto) {
                        currentDialog = null;
                    }
                })
                .display();
        trackInviteWindow(action);
    }

    public static void showLike(final Activity activity, final LikeAction action) {
        // Shared by both follow paths below: once a follow succeeds, the liked video's detail page
        // opens with comments; a follow error does nothing.
        FollowManager.FollowCallback followCallback = new FollowManager.FollowCallback() {
            @Override
            public void onFollowResult(FollowResponse response) {
                NavigationUtils.openVideoDetailWithComment(activity, action.getLikeVid(), null, 0, "H5_GP", true);
            }

            @Override
            public void onFollowError(Throwable e) {

            }
        };
        AppContext.getMainHandler().postDelayed(() -> {
            dismissDialog();
            currentDialog = CommonDialog.create(activity)
                    .setContent(String.format(activity.getResources().getString(R.string.like_video_tips), action.getLikeUserName()))
                    .setSingleButton(true)
                    .setSingleRightTextRes(R.string.g_ok)
                    .setTopImage(R.drawable.like_img_banner, true)
                    .setListener(new CommonDialog.Listener() {
                        @Override
                        public void onLeftClick() { // left
                        }

                        @Override
                        public void onRightClick() { // right

                        }

                        @Override
                        public void onSingleButtonClick() {
                            // The like is sent before the login check, so it goes out whether or
                            // not the user is logged in yet.
                            GatewayApi.addLike(action.getLikeVid(), "", null);
                            IUserManager manager = ServiceRegistry.getUserManager();
                            if (manager.isLoggedIn()) {
                                if (!TextUtils.isEmpty(manager.getUid()) && !manager.getUid().equals(action.getLikeUid())) {
                                    ServiceRegistry.getFollowManager().followUser(action.getLikeUid(), FollowSourceHelper.getSourceInfo().id, followCallback);
                                } else {
                                    NavigationUtils.openVideoDetailWithComment(activity, action.getLikeVid(), null, 0, "H5_GP", true);
                                }
                            } else {
                                manager.login(activity, "guest", new IUserManager.LoginCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // After a guest login, a user whose uid matches the
                                        // owner's gets neither a follow nor the detail page.
                                        if (!TextUtils.isEmpty(manager.getUid()) && !manager.getUid().equals(action.getLikeUid())) {
                                            ServiceRegistry.getFollowManager().followUser(action.getLikeUid(), FollowSourceHelper.getSourceInfo().id, followCallback);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int accountSource) {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }, IUserManager.LoginSource.GP);
                            }
                        }

                        @Override
                        public void onDismiss(boolean auto) {
                            currentDialog = null;
                            // Dismissing the like dialog also clears the invite clipboard.
                            WalletInviteManager.clearClipboard();
                        }
                    })
                    .display();
        }, 300);
    }

    /**
     * Copies the server's qualification into the action, then picks a dialog by user type: 1 pop,
     * 2/4/5 confirm after setting the duet video and user name from the qualification, 3 action,
     * 100 quit with the content as return URL; any other type shows nothing. The settings after
     * the switch are written for every type.
     */
    private static void applyQualification(Activity activity, WalletQualification qualification, WalletAction action) {
        if (qualification == null) {
            return;
        }
        int userType = qualification.getUserType();
        action.setMagicId(qualification.getMagicId());
        action.setCopyWriter(qualification.getCopyWriter());
        action.setHashTag(qualification.getHashTag());
        action.setMusicId(CollectionUtils.isEmpty(qualification.getMusicId()) ? "" : qualification.getMusicId());
        // Empty content becomes ""; it is used only by the type 100 branch.
        String returnUrl = CollectionUtils.isEmpty(qualification.getContent()) ? "" : qualification.getContent();
        switch (userType) {
            case 1:
                WalletDialogHelper.showPopDialog(activity, qualification, action);
                break;
            case 2:
            case 4:
            case 5:
                action.setDuetVid(qualification.getDuetVideoId());
                action.setDuetUserName(qualification.getUserName());
                WalletDialogHelper.showConfirmDialog(activity, qualification, action);
                break;
            case 3:
                WalletDialogHelper.showActionDialog(activity, qualification, action);
                break;
            case 100:
                AppSettings.setAdsEnabled(false);
                WalletDialogHelper.showQuitDialog(activity, action, returnUrl);
                break;
            default:
                break;
        }
        // The advertising id setting is left untouched when the qualification has no hash tag.
        if (qualification.getHashTag() != null) {
            AppSettings.setAdvertisingId(qualification.getHashTag().getHotVideoTag());
        }
        AppSettings.setAdsEnabled(WalletInviteManager.isQualifiedType(userType));
        // Cold start is true only for types 2 and 5, not 4, although all three share the confirm
        // dialog.
        AppSettings.setColdStart(userType == 2 || userType == 5);
        AppSettings.setDebugBuild(qualification.isAllowUpload());
        AppSettings.setDeviceLabel(qualification.getFinishShotDesc());
        // Listeners are notified last, after every setting above is written, with the current
        // foreground state.
        WalletDialogManager.notifyListeners(AppSettings.isForeground());
    }

    /**
     * Clicks are reported through reportTask and windows through reportDownload; both carry the
     * argument map built from the action.
     */
    private static void trackInviteClick(InviteAction action, String which) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setModuleAndRecord("invite");
        clickEvent.setActionAndRecord(which);
        clickEvent.addArgs(inviteParams(action));
        AnalyticsReporter.reportTask(clickEvent);
    }

    private static void trackInviteWindow(InviteAction action) {
        ShowEvent showEvent = new ShowEvent();
        showEvent.setModule("invite");
        showEvent.setAction("window");
        showEvent.addArgs(inviteParams(action));
        AnalyticsReporter.reportDownload(showEvent);
    }

    private static void trackDuetClick(DuetAction action, String which) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setModuleAndRecord("duet");
        clickEvent.setActionAndRecord(which);
        clickEvent.addArgs(duetParams(action));
        AnalyticsReporter.reportTask(clickEvent);
    }

    private static void trackDuetWindow(DuetAction action) {
        ShowEvent showEvent = new ShowEvent();
        showEvent.setModule("duet");
        showEvent.setAction("window");
        showEvent.addArgs(duetParams(action));
        AnalyticsReporter.reportDownload(showEvent);
    }

    /**
     * Uses the same keys as inviteParams (share_uid, share_name, share_source, window_reason),
     * plus share_vid for the duet video.
     */
    private static Map<String, String> duetParams(DuetAction action) {
        Map<String, String> params = new HashMap<>();
        params.put("share_uid", action.getDuetUid());
        params.put("share_name", action.getDuetUserName());
        params.put("share_vid", action.getDuetVid());
        params.put("share_source", action.getShareSource());
        params.put("window_reason", action.getWindowReason());
        return params;
    }

    private static Map<String, String> inviteParams(InviteAction action) {
        Map<String, String> params = new HashMap<>();
        params.put("share_uid", action.getInviteUid());
        params.put("share_name", action.getInviteUserName());
        params.put("share_source", action.getShareSource());
        params.put("window_reason", action.getWindowReason());
        return params;
    }

}

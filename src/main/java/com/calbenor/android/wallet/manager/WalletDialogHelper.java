/*
 * Shows the wallet invite dialogs (qualification, interrupt, quit, completion and earn again) and
 * keeps at most one of them on screen through the static currentDialog field. Each entry point
 * first checks that the activity is still alive and cancels whatever dialog is showing. It then
 * builds a WalletDialog or CommonDialog and stores it in currentDialog, and the dialog's own
 * callbacks set the field back to null. Button callbacks lead into the next step: they report
 * analytics, go through WalletInviteManager.requireLogin before inviting or opening the wallet, or
 * request camera and audio permission before opening recording.
 */
package com.calbenor.android.wallet.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.core.manager.dispatch.action.WalletAction;
import com.calbenor.android.wallet.bean.WalletQualification;
import com.calbenor.android.wallet.dialog.WalletDialog;
import com.calbenor.android.wallet.invite.WalletAnalytics;
import com.calbenor.android.wallet.invite.WalletInviteManager;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.permission.PermissionFlow;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.dialog.CommonDialog;

public class WalletDialogHelper {

    /**
     * The static field keeps the dialog, and with it its activity, reachable between calls. The
     * dialogs' callbacks set it back to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Dialog currentDialog;//当前展示的弹框，wallet的弹框，同一时刻只有一个展示，不排队

    /**
     * Cancels only a dialog that is still showing. It leaves the field set; the field is cleared
     * only by the dialog callbacks below or overwritten by the next dialog.
     */
    private static void dismissCurrent() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.cancel();
        }
    }

    /**
     * 接受流程被打断时的提示弹框
     */
    public static void showInterruptDialog(final Activity activity, final int type) {
        if (ViewUtils.isActivityDestroyed(activity)) {
            return;
        }
        dismissCurrent();
        String content = activity.getResources().getString(R.string.wallet_dialog_interrupt_content);
        // The break type is reported here and also passed on, so the dialog's wallet button can
        // report the same type again.
        WalletAnalytics.reportInviteAcceptBreak(type);
        // true makes the single button open the wallet after login.
        showSimpleDialog(activity, content, R.string.wallet_dialog_interrupt_confirm, true, type);
    }

    public static void showPopDialog(final Activity activity, final WalletQualification qualification, WalletAction action) {
        // Returns without showing anything when ads are off, when the seed dialog has already been
        // handled (the flag set by the user-type-1 callbacks below), or when the qualification
        // asks for no popup. qualification must be non-null.
        if (!AppSettings.isAdsEnabled() || AppSettings.isSeedDialog() || !qualification.isNeedPopDialog()) {
            return;
        }
        //新手引导上报
        if (AppSettings.isGuideFeedPlay()) {
            // The cancel-autoplay event is sent only when the feed-guide flag is still on. The
            // flag is then cleared in every case that gets past the guard.
            WalletAnalytics.reportCancelAutoplay();
        }
        AppSettings.setGuideFeedPlay(false);
        showQualificationDialog(activity, qualification, action);
    }

    public static void showActionDialog(final Activity activity, WalletQualification data, WalletAction action) {
        // Only actions that WalletInviteManager accepts are cached and shown; any other action is
        // dropped without a dialog.
        if (WalletInviteManager.shouldHandleAction(action)) {
            WalletInviteManager.saveCachedAction(action);
            showQualificationDialog(activity, data, action);
        }
    }

    /**
     * Record quit dialog
     */
    public static void showQuitDialog(Activity activity, WalletAction action, String duetContent) {
        // An action WalletInviteManager does not accept and a destroyed activity both return
        // before any dialog is touched.
        if (!WalletInviteManager.shouldHandleAction(action) || ViewUtils.isActivityDestroyed(activity)) {
            return;
        }
        dismissCurrent();
        // false means the single button runs no wallet step, so the -1 type is never reported.
        showSimpleDialog(activity, duetContent, R.string.record_quit_confirm, false, -1);
    }

    /**
     * Takes the same steps as showActionDialog: it caches the accepted action, then shows the
     * qualification dialog.
     */
    public static void showConfirmDialog(final Activity activity, WalletQualification data, WalletAction action) {
        if (WalletInviteManager.shouldHandleAction(action)) {
            WalletInviteManager.saveCachedAction(action);
            showQualificationDialog(activity, data, action);
        }
    }

    /**
     * 用户资质弹框
     */
    private static void showQualificationDialog(Activity activity, WalletQualification data, final WalletAction action) {
        if (ViewUtils.isActivityDestroyed(activity)) {
            return;
        }
        dismissCurrent();
        // userType selects both the dialog style and what the close and earn buttons do. Type 1 is
        // the seed user, type 3 goes to the invite dialog, and types 2, 4 and 5 go to recording.
        // Any other value gets no button action beyond clearing the field.
        final int userType = data.getUserType();
        // Falls back to an empty caption when the qualification has no copy writer.
        String defaultCaption = data.getCopyWriter() != null ? data.getCopyWriter()
                .getShootGuide() : "";
        currentDialog = WalletDialog.create(activity)
                .setType(userType)
                .setContent(data.getContent())
                .setInputText(defaultCaption)
                .setTitleText(data.getTitle())
                .setListener(new WalletDialog.WalletDialogListener() {
                    @Override
                    public void onClose() {
                        // On close, type 1 marks the seed dialog as handled, so showPopDialog will
                        // not show it again. Types 2, 4 and 5 show the interrupt dialog with break
                        // type 0.
                        if (userType == 1) {
                            AppSettings.setSeedDialog(true);
                        } else if (userType == 2 || userType == 5 || userType == 4) {
                            showInterruptDialog(activity, 0);
                        }
                        currentDialog = null;
                    }

                    @Override
                    public void onEarn() {
                        if (userType == 1) {
                            //种子用户
                            AppSettings.setSeedDialog(true);
                            WalletAnalytics.reportInviteSeedClick();
                            // Opening the invite dialog in mode 1 is passed to requireLogin as its
                            // callback, not run directly.
                            WalletInviteManager.requireLogin(activity, () -> WalletInviteManager.showInviteDialog(activity, 1));
                        } else if (userType == 3) {
                            WalletInviteManager.requireLogin(activity, () -> WalletInviteManager.showInviteDialog(activity, 3));
                            WalletAnalytics.reportInviteAcceptClick();
                        } else if (userType == 2 || userType == 5 || userType == 4) {
                            WalletAnalytics.reportDuetAcceptClick();
                            // The cast requires a FragmentActivity for these types. The permission
                            // callback clears the clipboard before it opens recording with the
                            // cached action.
                            PermissionFlow.requestCameraAndAudio((FragmentActivity) activity, () -> {
                                WalletInviteManager.clearClipboard();
                                WalletInviteManager.openRecordWithWallet(action, activity);
                            });
                        }
                        currentDialog = null;
                    }

                    @Override
                    public void onDismiss() {
                    }
                })
                .setupAndShow();
        // Reported once for each qualification dialog that is built, tagged with the user type.
        WalletAnalytics.reportInviteAccept(userType);
    }

    /**
     * 接受成功弹框
     */
    public static void showCompleteDialog(final Activity activity, final int type) {
        if (ViewUtils.isActivityDestroyed(activity)) {
            return;
        }
        dismissCurrent();
        // A non-empty device label takes the place of the default completion text.
        String content = AppSettings.getDeviceLabel();
        if (CollectionUtils.isEmpty(content)) {
            content = activity.getResources().getString(R.string.wallet_dialog_complete_content);
        }
        currentDialog = CommonDialog.create(activity)
                .setContent(content)
                .setTopImage(R.drawable.invite_dialog_top_img, false)
                .setSingleRightColor(R.color.app_orange)
                .setSingleRightTextRes(R.string.wallet_dialog_complete_confirm)
                .setSingleButton(true)
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                    }

                    @Override
                    public void onDismiss(boolean fromInterrupted) {
                        currentDialog = null;
                    }

                    @Override
                    public void onSingleButtonClick() {
                        WalletAnalytics.reportInviteAcceptSuccessClick();
                        // Only type 1 continues into the invite dialog (mode 2) after login; other
                        // types just report the click.
                        if (type == 1) {
                            WalletInviteManager.requireLogin(activity, () -> WalletInviteManager.showInviteDialog(activity, 2));
                        }
                    }
                })
                .display();
        WalletAnalytics.reportInviteAcceptSuccess();
    }

    /**
     * 再赚一次弹框
     */
    public static void showGuideDialog(Activity activity) {
        if (ViewUtils.isActivityDestroyed(activity)) {
            return;
        }
        dismissCurrent();
        String title = activity.getResources().getString(R.string.wallet_dialog_guide_title);
        String confirm = activity.getResources().getString(R.string.wallet_dialog_guide_btn_tv);
        // Type 6 is used for this dialog. Only the earn button acts: it clears the field, reports
        // the click and opens recording with default extras.
        currentDialog = WalletDialog.create(activity)
                .setTitleText(title)
                .setType(6)
                .setTopImageRes(R.drawable.wallet_dialog_gudie_header)
                .setConfirmText(confirm)
                .setListener(new WalletDialog.WalletDialogListener() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onEarn() {
                        currentDialog = null;
                        WalletAnalytics.reportOneMorePopClick();
                        RecordNav.navigateToRecord(activity, ToRecordExtra.builder().build());
                    }

                    @Override
                    public void onDismiss() {
                    }
                }).setupAndShow();
        WalletAnalytics.reportOneMorePopShown();
    }

    /**
     * 提示操作弹框
     */
    private static void showSimpleDialog(final Activity activity, String content, int rightText, final boolean isGotoWallet, final int type) {
        // Shared by the interrupt and quit dialogs. It does not cancel an earlier dialog itself,
        // so both callers call dismissCurrent first.
        currentDialog = CommonDialog.create(activity)
                .setContent(content)
                .setSingleRightColor(R.color.app_orange)
                .setSingleRightTextRes(rightText)
                .setSingleButton(true)
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                    }

                    @Override
                    public void onDismiss(boolean fromInterrupted) {
                        currentDialog = null;
                    }

                    @Override
                    public void onSingleButtonClick() {
                        // When isGotoWallet is set, opening the wallet waits on requireLogin,
                        // while the break is reported at once with the type the dialog was created
                        // with.
                        if (isGotoWallet) {
                            WalletInviteManager.requireLogin(activity, () -> NavigationUtils.openWallet(activity));
                            WalletAnalytics.reportWalletAcceptBreak(type);
                        }
                    }
                })
                .display();
    }
}

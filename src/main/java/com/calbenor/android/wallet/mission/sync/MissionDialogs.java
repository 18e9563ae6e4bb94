/*
 * Shows the mission popups (sign-in, chest, picture-collection hint and income) through one
 * MissionDialog kept in a static field, so at most one such dialog is tracked at a time. Each show
 * method does nothing when the activity is destroyed; otherwise it dismisses the current dialog,
 * builds a new one with its own type number and stores it. Every listener path clears the field
 * when the dialog is cancelled, confirmed or closed. Opened chests and income popups also play a
 * short sound clip.
 */
package com.calbenor.android.wallet.mission.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;

import com.calbenor.android.R;
import com.calbenor.android.wallet.bean.IncomeData;
import com.calbenor.android.wallet.mission.dialog.MissionDialog;
import com.calbenor.android.wallet.mission.analytics.MissionTracker;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.IMissionManager;
import com.calbenor.base.model.mission.BonusMission;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ViewUtils;

import java.util.List;

public class MissionDialogs {
    /**
     * Static reference to a dialog tied to an activity; the dialog's listener callbacks clear it,
     * so the activity is not held once the dialog ends.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static MissionDialog dialog;

    /**
     * Cancels a dialog only while it is showing; clearing the field is left to the listeners.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public static void showSignIn(Activity activity, int signInDays) {
        if (!ViewUtils.isActivityDestroyed(activity)) {
            dismiss();
            String title = activity.getResources().getString(R.string.mission_dialog_sign_in_title);
            dialog = MissionDialog.with(activity).type(0).title(title).icon(R.drawable.mission_dialog_sign_in).signInDays(signInDays).listener(new MissionDialog.DialogListener() {

                @Override
                public void onCancel() {
                    MissionDialogs.dialog = null;
                }

                @Override
                public void onConfirm() {
                    MissionTracker.trackSignInPageView();
                    // Confirming requests the sign_in mission data; on success it reloads the
                    // mission list and consumes the me_mission key, and failures are ignored. The
                    // field is cleared right away, without waiting for the request.
                    ServiceRegistry.getMissionManager().fetchMissionData("sign_in", new IMissionManager.MissionDataCallback<BaseApiModel>() {

                        @Override
                        public void onData(BaseApiModel data) {
                            ServiceRegistry.getMissionManager().refreshMissions();
                            ServiceRegistry.getKeyValueStore().consume("me_mission");
                        }

                        @Override
                        public void onError(Throwable t) {
                        }
                    });
                    MissionDialogs.dialog = null;
                }

                @Override
                public void onClose() {
                    MissionDialogs.dialog = null;
                }
            }).show();
            MissionTracker.trackSignInWindowShown();
        }
    }

    public static void showChest(Activity activity, BonusMission bonus, boolean done) {
        if (!ViewUtils.isActivityDestroyed(activity) && bonus != null) {
            dismiss();
            if (done) {
                playIncomeSound();
            }
            int defRes = done ? R.drawable.mission_today_point_level_5_open : R.drawable.mission_today_point_level_5;
            // When the bonus came from MissionLoader, this is a local file path that stays an
            // empty string until both chest pictures are cached.
            String defIcon = done ? bonus.getOpenPic() : bonus.getLockPic();
            int titleRes = done ? R.string.mission_dialog_chest_reward_title : R.string.mission_dialog_chest_title;
            // The yearly chest gets the year artwork and every other chest the level-5 artwork,
            // each in an open or locked form. For example, a yearly bonus with done set to true
            // uses mission_year_level_open, the reward title and the open picture.
            int iconRes = "yearly".equals(bonus.getTitle()) ? done ? R.drawable.mission_year_level_open : R.drawable.mission_year_level : defRes;
            String title = activity.getResources().getString(titleRes);
            dialog = MissionDialog.with(activity).type(1).title(title).icon(iconRes).image(defIcon).opened(done).rewards(bonus.getItems()).listener(new MissionDialog.DialogListener() {

                @Override
                public void onCancel() {
                    MissionDialogs.dialog = null;
                }

                @Override
                public void onConfirm() {
                    MissionDialogs.dialog = null;
                }

                @Override
                public void onClose() {
                    MissionDialogs.dialog = null;
                }
            }).show();
        }
    }

    public static void showCollectPic(Activity activity, int count, int total) {
        if (!ViewUtils.isActivityDestroyed(activity)) {
            dismiss();
            String title = activity.getResources().getString(R.string.mission_dialog_collect_pic_title);
            String con = activity.getResources().getString(R.string.mission_dialog_collect_pic_content);
            dialog = MissionDialog.with(activity).type(2).title(title).content(con).icon(R.drawable.mission_dialog_collect_pic).count(count).total(total).listener(new MissionDialog.DialogListener() {

                @Override
                public void onCancel() {
                    MissionDialogs.dialog = null;
                }

                @Override
                public void onConfirm() {
                    MissionDialogs.dialog = null;
                }

                @Override
                public void onClose() {
                    MissionDialogs.dialog = null;
                }
            }).show();
            MissionTracker.trackMissionHintShown();
        }
    }

    public static void showIncome(Activity activity, String title, List<IncomeData> datas, IncomeDialogListener l) {
        // Nothing is shown for an empty income list.
        if (!ViewUtils.isActivityDestroyed(activity) && !CollectionUtils.isEmpty(datas)) {
            dismiss();
            playIncomeSound();
            // A click on the dialog's view goes to the caller's onCancel, and closing the dialog
            // goes to the caller's onConfirm; the dialog's own cancel and confirm callbacks only
            // clear the field.
            dialog = MissionDialog.with(activity).type(3).title(title).onClick(v -> {
                if (l != null) {
                    l.onCancel();
                }
            }).incomes(datas).icon(R.drawable.mission_dialog_income).listener(new MissionDialog.DialogListener() {

                @Override
                public void onCancel() {
                    MissionDialogs.dialog = null;
                }

                @Override
                public void onConfirm() {
                    MissionDialogs.dialog = null;
                }

                @Override
                public void onClose() {
                    if (l != null) {
                        l.onConfirm();
                    }
                    MissionDialogs.dialog = null;
                }
            }).show();
        }
    }

    /**
     * Each call creates a new player and releases it when playback completes, so overlapping calls
     * play independently.
     */
    private static void playIncomeSound() {
        MediaPlayer mediaPlayer = MediaPlayer.create(AppContext.getAppContext(), R.raw.income);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(mp -> mediaPlayer.release());
    }

    /**
     * Callbacks for the income popup; showIncome decides which dialog event triggers each one.
     */
    public interface IncomeDialogListener {
        void onConfirm();

        void onCancel();
    }
}

/*
 * Builds and shows the capture screen's confirmation dialogs on CommonDialog. Each method sets
 * text, colours and a click listener, usually makes the dialog full screen, shows it, and reports
 * the user's choices through VideoReportHelper or RecordAnalytics. Choices that change the
 * recording are passed on to the caller's listener.
 */
package com.ali.android.record.controller.capture.ui.helper;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.ali.android.R;
import com.ali.android.record.controller.listener.CancelListener;
import com.ali.android.record.controller.listener.ScrollListener;
import com.ali.android.record.controller.listener.SelectionListener;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.shortcut.snapshot.SnapshotShortcut;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.dialog.EmptyCommonDialogListener;

import java.util.ArrayList;
import java.util.List;

public class ShootDialogs {

    /**
     * Asks whether to delete a clip, or for resource types 3 and 4 whether to start the re-shoot
     * over. The open is reported as a delete event before the dialog is built.
     */
    public static void showDeleteDialog(Context context, Video video, ReportLog reportLog, ScrollListener listener) {
        VideoReportHelper.reportResEvent(video, reportLog, "delete");

        // The same type check picks both the message and the right button's label, so the two
        // always switch together.
        CommonDialog dialog = CommonDialog.create(context).setContentRes(VideoTypeUtil.isResType3Or4(video) ?
                R.string.record_start_over_re_shoot_tips : R.string.ugc_dialog_title_delete_clip)
                .setRightTextColor(R.color.app_red)
                .setRightTextRes(VideoTypeUtil.isResType3Or4(video) ?
                        R.string.record_quit_re_shoot : R.string.video_detail_more_delete)
                .setListener(new CommonDialog.Listener() {
                    // Left button: report cancel, then tell the listener to show again.
                    @Override
                    public void onLeftClick() {
                        VideoReportHelper.reportResEvent(video, reportLog,"cancel");
                        listener.onShow();
                    }

                    // Right button confirms: report confirm, then tell the listener to hide.
                    @Override
                    public void onRightClick() {
                        VideoReportHelper.reportResEvent(video, reportLog,"confirm");
                        listener.onHide();
                    }

                    @Override
                    public void onDismiss(boolean isBtnClick) {

                    }

                    @Override
                    public void onSingleButtonClick() {

                    }
                });
        // Full screen is applied before show, the same order used by every dialog here that goes
        // full screen.
        ScreenUtils.setDialogFullScreen(dialog);
        dialog.show();
    }

    /**
     * Offers a two-item list of re-shoot and discard with no content text, and the single button
     * cancels.
     */
    public static void showQuitDialog(Context context, Video video, ReportLog reportLog, SelectionListener listener) {
        // Text and icon ids are paired by index, and that index becomes checkedId in the item
        // listener: 0 is re-shoot and 1 is discard.
        List<Integer> strings = new ArrayList<>();
        strings.add(R.string.record_quit_re_shoot2);
        strings.add(R.string.record_quit_discard_video);
        List<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.ugc_dialog_reshoot);
        icons.add(R.drawable.ugc_dialog_delete_music);
        CommonDialog dialog = CommonDialog.create(context).setTitleRes(R.string.ugc_record_quit_tips)
                .setSingleButton(true)
                .setSingleRightTextRes(R.color.C7)
                .setSingleRightTextRes(R.string.g_cancel)
                .setHideContent(true)
                .setTextIds(strings).setIconIds(icons)
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onDismiss(boolean isBtnClick) {

                    }

                    @Override
                    public void onSingleButtonClick() {
                        VideoReportHelper.reportLegacyResEvent(video, reportLog,"cancel");
                    }
                }).setItemListener(checkedId -> {
                    if (checkedId == 0) {
                        VideoReportHelper.reportLegacyResEvent(video, reportLog,"reshoot");
                        listener.onStart();
                    } else if (checkedId == 1) {
                        // On discard, the listener stops before the quit event is reported.
                        listener.onStop();
                        VideoReportHelper.reportLegacyResEvent(video, reportLog, "quit");
                    }
                });
        ScreenUtils.setDialogFullScreen(dialog);
        dialog.show();
        // The open event is reported only after the dialog is shown.
        VideoReportHelper.reportLegacyResEvent(video, reportLog,"open");
    }

    /**
     * The left button only reports "shooting". The right button calls onCancel on the listener
     * before reporting "still".
     */
    public static void showShortGuideDialog(Context context, Video video, ReportLog reportLog, CancelListener listener) {
        CommonDialog dialog = CommonDialog.create(context)
                .setContentRes(R.string.record_short_guide)
                .setRightTextColor(R.color.app_orange)
                .setRightTextRes(R.string.ugc_record_next)
                .setLeftTextRes(R.string.record_short_keep_shooting)
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onLeftClick() {
                        VideoReportHelper.reportResEvent(video, reportLog, "shooting");
                    }

                    @Override
                    public void onRightClick() {
                        listener.onCancel();
                        VideoReportHelper.reportResEvent(video, reportLog,"still");
                    }

                    @Override
                    public void onDismiss(boolean isBtnClick) {

                    }

                    @Override
                    public void onSingleButtonClick() {

                    }
                });
        ScreenUtils.setDialogFullScreen(dialog);
        dialog.show();
        // The guide's own open event is reported after show.
        VideoReportHelper.reportResEvent(video, reportLog,"short_guide");
    }

    /**
     * Confirms leaving editing: cancel only reports, while the right button ends the activity
     * before reporting.
     */
    public static void showEditQuitDialog(Context context, Video video, ReportLog reportLog, String url) {
        CommonDialog dialog = CommonDialog.create(context)
                .setContentRes(R.string.ugc_edit_quit_confirm).setListener(new EmptyCommonDialogListener() {
                    @Override
                    public void onLeftClick() {
                      RecordAnalytics.reportExitCutEvent("cancel", video, reportLog);
                    }

                    // The context must be a FragmentActivity because it is cast to finish the
                    // screen; any other context throws ClassCastException here.
                    @Override
                    public void onRightClick() {
                        ((FragmentActivity) context).finish();
                        RecordAnalytics.reportExitCutEvent("over", video, reportLog);
                    }
                });
        ScreenUtils.setDialogFullScreen(dialog);
        dialog.show();
        RecordAnalytics.reportExitCutEvent("open", video, reportLog);
    }

    /**
     * Explains the snapshot shortcut with one OK button, and full screen is applied only when
     * isFullScreen is set.
     */
    public static void showSnapshotShortcutDialog(Context context, boolean isFullScreen, SnapshotShortcut.Callback callback) {
        CommonDialog dialog = CommonDialog.create(context)
                .setTopImage(R.drawable.ic_snapshot_shortcut, false)
                .setBigTopImage(false)
                .setTitleRes(R.string.record_snapshot_title)
                .setContentRes(R.string.record_snapshot_shortcut_dialog)
                .setSingleButton(true)
                .setSingleRightTextRes(R.string.g_ok)
                .setSingleRightColor(R.color.app_color_c3)
                .setListener(new CommonDialog.Listener() {
                    // The callback may be null and is run from the left button, the single button
                    // and dismiss. If the dialog reports both a click and a dismiss, it runs
                    // twice.
                    @Override
                    public void onLeftClick() {
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onRightClick() {
                    }

                    @Override
                    public void onDismiss(boolean isBtnClick) {
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onSingleButtonClick() {
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
        if (isFullScreen) {
            ScreenUtils.setDialogFullScreen(dialog);
        }
        dialog.show();
    }
}

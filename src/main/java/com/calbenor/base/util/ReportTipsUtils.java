/*
 * Shows a one-item menu whose report entry opens a tips dialog, logging each step through
 * EventTracker when log info is given. The dialog's left button copies a contact address to the
 * clipboard and shows a toast on success; the right button only records the event.
 */
package com.calbenor.base.util;

import android.content.Context;

import com.calbenor.base.R;
import com.calbenor.base.basefragment.helper.EventTracker;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.dialog.MenuItem;
import com.calbenor.base.widget.dialog.MoreMenuDialog;

import lombok.Builder;
import lombok.Getter;

public class ReportTipsUtils {


    public static void showReportDialog(Context context, ReportTipsLogInfo logInfo) {
        MoreMenuDialog moreMenuDialog = new MoreMenuDialog(context);
        moreMenuDialog.addItem(new MenuItem(R.id.record_menu_report, R.drawable.detail_ic_report, context.getString(R.string.platform_report)));
        // Only the report item is handled; any other id does nothing.
        moreMenuDialog.setMenuListener(item -> {
            if (item.getId() == R.id.record_menu_report) {
                // A null logInfo skips tracking, but the dialog still appears.
                if (logInfo != null) {
                    EventTracker.logMusicReport(logInfo);
                }
                // The tips dialog is built inside the menu callback, so it opens only after the
                // user taps the report entry.
                CommonDialog.create(context)
                        .setContentRes(R.string.report_email_tips)
                        .setRightTextRes(R.string.report_email_tips_ok)
                        .setLeftTextRes(R.string.report_email_tips_copy_email)
                        .setListener(new CommonDialog.Listener() {
                            @Override
                            public void onLeftClick() {
                                if (logInfo != null) {
                                    EventTracker.logMusicCopy(logInfo);
                                }
                                if (AndroidUtil.copyToClipboard("report@contact.example")) {
                                    ToastUtils.showToastRes(R.string.ugc_share_copy_success);
                                }
                            }

                            @Override
                            public void onRightClick() {
                                if (logInfo != null) {
                                    EventTracker.logMusicGot(logInfo);
                                }
                            }

                            @Override
                            public void onSingleButtonClick() {

                            }

                            @Override
                            public void onDismiss(boolean isOutside) {

                            }
                        }).display();
            }
        });
        moreMenuDialog.show();
    }

    /**
     * Built with Lombok's builder and read through getters; any of the three fields may be left
     * unset.
     */
    @Builder
    @Getter
    public static class ReportTipsLogInfo {
        String musicId;
        String musicTitle;
        String musicType;
    }


}

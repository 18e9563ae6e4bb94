/*
 * Edits the user's privacy settings: who may comment, who may send messages, and two on/off
 * switches for follow and download privacy. Comment and message levels are ids 0 to 2, shown as
 * labels and picked in radio dialogs. Their last values are cached in SpUtil and shown at once,
 * then replaced by values from GatewayApi.getPrivacy unless the user changed them first. A picked
 * level is sent immediately through GatewayApi.setPrivacy. The switches are sent together only in
 * onPause, and only when one of them differs from AppSettings; checked means 0 and unchecked means
 * 1.
 */
package com.calbenor.android.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.base.common.BaseActivity;
import com.calbenor.android.entity.setting.PrivacyResponse;
import com.calbenor.android.ui.messenger.MessengerAnalytics;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class PrivacySettingActivity extends BaseActivity {
    private SwitchCompat followSwitch;
    private SwitchCompat downloadSwitch;

    private CommonDialog pickerDialog;
    private TextView commentStatusView;
    private TextView messageStatusView;
    /**
     * -1 means not loaded yet. loadPrivacyState replaces it with the cached value or 0 before any
     * label is drawn.
     */
    private int commentPrivacy = -1;
    private int messagePrivacy = -1;
    /**
     * Set when the user picks a value in a dialog. A getPrivacy reply that arrives afterwards then
     * leaves that level alone instead of overwriting the user's choice.
     */
    private boolean commentChanged;
    private boolean messageChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_setting_activity);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsReporter.reportPageView("privacy_settings");
    }

    /**
     * Order matters: loadPrivacyState fills commentPrivacy and messagePrivacy before
     * setupListeners draws the labels from them.
     */
    private void initViews() {
        setupHeader();
        loadPrivacyState();
        setupListeners();
    }

    private void loadPrivacyState() {
        commentPrivacy = SpUtil.getInt("comment_setting_state", -1);
        // A missing cache entry (-1) falls back to level 0, the first option.
        if (commentPrivacy == -1) {
            commentPrivacy = 0;
        }
        messagePrivacy = SpUtil.getInt("message_setting_state", -1);
        if (messagePrivacy == -1) {
            messagePrivacy = 0;
        }
        // The cached values are shown immediately, and this fetch may replace them once the server
        // replies.
        fetchPrivacySettings();
    }

    private void setupHeader() {
        HeaderView headerView = findViewById(R.id.privacy_setting_title);
        headerView.setBackClickListener((view) -> finish());
        headerView.setTitle(getString(R.string.privacy_setting_title));
    }

    private void setupListeners() {
        findViewById(R.id.comment_settings_container).setOnClickListener((view) -> showCommentDialog());
        commentStatusView = findViewById(R.id.comment_settings_status);
        refreshCommentLabel(commentPrivacy);

        findViewById(R.id.message_settings_container).setOnClickListener((view) -> {
            trackMessageClick();
            showMessageDialog();
        });
        messageStatusView = findViewById(R.id.message_settings_status);
        refreshMessageLabel(messagePrivacy);
        followSwitch = findViewById(R.id.switch_follow);
        downloadSwitch = findViewById(R.id.switch_download);
        // A checked switch means a privacy value of 0. For example, a stored follow privacy of 1
        // shows the switch off.
        followSwitch.setChecked(AppSettings.getPrivacyFollow() == 0);
        downloadSwitch.setChecked(AppSettings.getPrivacyDownload() == 0);
        // Tapping the whole row toggles the switch, so the row and the switch itself behave the
        // same way.
        findViewById(R.id.switch_follow_item).setOnClickListener((view) -> followSwitch.setChecked(!followSwitch.isChecked()));
        View downloadItem = findViewById(R.id.switch_download_item);
        // Only the download switch is tracked. Row taps also reach this listener, because they
        // change the checked state through setChecked.
        downloadSwitch.setOnCheckedChangeListener((view, checked) -> trackDownloadSwitch(checked));
        downloadItem.setOnClickListener((view) -> downloadSwitch.setChecked(!downloadSwitch.isChecked()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Switch changes are saved on every pause rather than on each toggle, so leaving the
        // screen or moving it to the background commits them.
        savePrivacySettings();
        PageViewEvent pageViewEvent = new PageViewEvent();
        pageViewEvent.setPage("privacy_settings");
        AnalyticsReporter.report(pageViewEvent);
    }

    private void savePrivacySettings() {
        int newPrivacyFollow = followSwitch.isChecked() ? 0 : 1;
        int newPrivacyDownload = downloadSwitch.isChecked() ? 0 : 1;
        // Skips the request when both values already match AppSettings. For example, toggling the
        // follow switch off and back on sends nothing.
        if (AppSettings.getPrivacyFollow() == newPrivacyFollow && AppSettings.getPrivacyDownload() == newPrivacyDownload) {
            return;
        }
        GatewayApi.setAllPrivacy(newPrivacyFollow, newPrivacyDownload, new ResponseCallback<PrivacyResponse>() {
            @Override
            public void onSuccess(PrivacyResponse response) {
                // AppSettings is updated only from a successful reply, not from the switches.
                // After an error or a non-zero status, AppSettings still differs from the
                // switches, so the next pause sends the change again.
                if (response != null && response.getStatus() == 0 && response.getData() != null) {
                    AppSettings.setPrivacyFollow(response.getData().getFollowPrivacy());
                    AppSettings.setPrivacyDownload(response.getData().getDownloadPrivacy());
                }
            }
        });
    }

    private void showCommentDialog() {
        // Closes any open picker first so only one dialog is open, and pickerDialog then refers to
        // the new one.
        dismissPickerDialog();
        pickerDialog = CommonDialog.create(this)
          .setTitleRes(R.string.comment_setting_hint)
          .setSingleButton(true)
          .setSingleRightTextRes(R.string.g_cancel)
          .setUseRadioGroup(true)
          .setRadioItems(buildCommentOptions())
          .setCheckedRadioId(commentPrivacy)
          .setCheckedListener((dialog, checkedId) -> {
              pickerDialog.dismiss();
              commentChanged = true;
              // checkedId is an option id from buildCommentOptions, so it is a CommentType id from
              // 0 to 2.
              updateCommentPrivacy(checkedId);
              refreshCommentLabel(checkedId);
          })
          .display();
    }

    private void showMessageDialog() {
        dismissPickerDialog();
        pickerDialog = CommonDialog.create(PrivacySettingActivity.this)
          .setTitleRes(R.string.message_setting_hint)
          .setSingleButton(true)
          .setSingleRightTextRes(R.string.g_cancel)
          .setUseRadioGroup(true)
          .setRadioItems(buildMessageOptions())
          .setCheckedRadioId(messagePrivacy)
          .setCheckedListener((dialog, checkedId) -> {
              pickerDialog.dismiss();
              messageChanged = true;
              updateMessagePrivacy(checkedId);
              refreshMessageLabel(checkedId);
              // Only message picks are reported to analytics. Comment picks are not.
              trackMessageType(checkedId);
          })
          .display();
    }

    /**
     * Only ids 0, 1 and 2 are reported, as "all", "follow" and "friends". Any other id sends
     * nothing.
     */
    private void trackMessageType(int checkedId) {
        switch (checkedId){
            case 0:
                MessengerAnalytics.ChatEventTracker
                        .trackSettingChange("all");
                break;

            case 1:
                MessengerAnalytics.ChatEventTracker
                        .trackSettingChange("follow");
                break;


            case 2:
                MessengerAnalytics.ChatEventTracker
                        .trackSettingChange("friends");
                break;


        }

    }


    private void fetchPrivacySettings() {
        // Both flags are reset before the request, so only picks made after this fetch starts stop
        // its reply from overwriting a level.
        commentChanged = false;
        messageChanged = false;
        GatewayApi.getPrivacy(new ResponseCallback<PrivacyResponse>() {
            @Override
            public void onSuccess(PrivacyResponse response) {
                // Each level the user hasn't changed gets its cache and field overwritten by the
                // server value. The label refresh is posted to the main thread, so the view is
                // only touched there.
                if (!commentChanged && response != null && response.getStatus() == 0 && response.getData() != null) {
                    final int latestCommentState = response.getData().getCommentPrivacy();
                    SpUtil.putInt("comment_setting_state", latestCommentState);
                    commentPrivacy = latestCommentState;
                    AppContext.postToMain(() -> refreshCommentLabel(latestCommentState));
                }
                if (!messageChanged && response != null && response.getStatus() == 0 && response.getData() != null) {
                    final int latestMessageState = response.getData().getMessagePrivacy();
                    SpUtil.putInt("message_setting_state", latestMessageState);
                    messagePrivacy = latestMessageState;
                    AppContext.postToMain(() -> refreshMessageLabel(latestMessageState));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, and the cached or default values stay on screen.
                Logger.error("PrivacySettingActivity", e.getLocalizedMessage());
            }
        });
    }

    private void updateCommentPrivacy(int newState) {
        // -1 means nothing was selected, so no request is sent.
        if (newState == -1) {
            return;
        }
        // The field is set before the request. That lets a reply be compared against the newest
        // pick rather than the one it answers.
        commentPrivacy = newState;
        GatewayApi.setPrivacy(newState, new ResponseCallback<PrivacyResponse>() {
            @Override
            public void onSuccess(PrivacyResponse response) {
                if (response != null && response.getStatus() == 0 && response.getData() != null) {
                    int resultState = response.getData().getCommentPrivacy();
                    // The cache is written only if the returned value still equals the latest
                    // pick. For example, if the user picks 1 and then 2 quickly, a reply of 1 to
                    // the first request is not cached, because commentPrivacy is already 2.
                    if (resultState == commentPrivacy) {
                        SpUtil.putInt("comment_setting_state", resultState);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // On error, the field and label keep the picked value but the cached value is not
                // updated.
                ToastUtils.showToast("Network error, update fail");
            }
        }, "comment");
    }

    private void updateMessagePrivacy(int newState) {
        if (newState == -1) {
            return;
        }
        messagePrivacy = newState;
        GatewayApi.setPrivacy(newState, new ResponseCallback<PrivacyResponse>() {
            @Override
            public void onSuccess(PrivacyResponse response) {
                if (response != null && response.getStatus() == 0 && response.getData() != null) {
                    int resultState = response.getData().getMessagePrivacy();
                    // Same check as for comments: only a reply matching the latest message pick is
                    // cached.
                    if (resultState == messagePrivacy) {
                        SpUtil.putInt("message_setting_state", resultState);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast("Network error, update fail");
            }
        }, "message");
    }

    /**
     * Shows the text of the option whose id equals state. An id with no matching option leaves the
     * label unchanged, and nothing happens before the view has been found.
     */
    private void refreshCommentLabel(int state) {
        if (commentStatusView != null) {
            for (final CommonDialog.RadioItem item : buildCommentOptions()) {
                if (item.id == state) {
                    commentStatusView.setText(item.textRes);
                    break;
                }
            }
        }
    }

    private void refreshMessageLabel(int state) {
        if (messageStatusView != null) {
            for (final CommonDialog.RadioItem item : buildMessageOptions()) {
                if (item.id == state) {
                    messageStatusView.setText(item.textRes);
                    break;
                }
            }
        }
    }

    private void dismissPickerDialog() {
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any dialog still referenced, so it does not stay attached after the activity is
        // destroyed.
        if (pickerDialog != null) {
            pickerDialog.cancel();
            pickerDialog = null;
        }
    }

    /**
     * The ids are the comment privacy values sent to the server and used as radio ids. The order
     * of values() sets the order of the options in the dialog.
     */
    public enum CommentType {
        ALL(R.string.comment_setting_allow_all, 0),
        FOLLOWED(R.string.comment_setting_only_followed, 1),
        FOLLOWER(R.string.comment_setting_only_follower, 2);

        CommentType(int str, int id) {
            this.strRes = str;
            this.id = id;
        }

        public int strRes;
        public int id;
    }

    /**
     * A fresh list is built on each call. Both the dialog and the label lookup use it, so the
     * labels always match the dialog's options.
     */
    private List<CommonDialog.RadioItem> buildCommentOptions() {
        final List<CommonDialog.RadioItem> items = new ArrayList<>();
        for (final CommentType type : CommentType.values()) {
            final CommonDialog.RadioItem item = new CommonDialog.RadioItem();
            item.textRes = type.strRes;
            item.id = type.id;
            items.add(item);
        }
        return items;
    }

    /**
     * Message privacy levels with ids 0 to 2, sent to the server and used as radio ids.
     * trackMessageType reports them as "all", "follow" and "friends".
     */
    public enum MessageType {
        ALL(R.string.message_setting_allow_all, 0),
        ONLY_FOLLOW(R.string.message_setting_only_follow, 1),
        FOLLOW_BOTH(R.string.message_setting_only_follow_both, 2);

        MessageType(int str, int id) {
            this.strRes = str;
            this.id = id;
        }

        public int strRes;
        public int id;
    }

    private List<CommonDialog.RadioItem> buildMessageOptions() {
        final List<CommonDialog.RadioItem> items = new ArrayList<>();
        for (final MessageType type : MessageType.values()) {
            final CommonDialog.RadioItem item = new CommonDialog.RadioItem();
            item.textRes = type.strRes;
            item.id = type.id;
            items.add(item);
        }
        return items;
    }

    /**
     * Reports the new switch state as action "on" or "off" under module "download".
     */
    private void trackDownloadSwitch(boolean checked) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setModuleAndRecord("download");
        if (checked) {
            clickEvent.setActionAndRecord("on");
        } else {
            clickEvent.setActionAndRecord("off");
        }
        AnalyticsReporter.reportTask(clickEvent);
    }

    /**
     * Reports the tap on the message row before the picker dialog opens.
     */
    private void trackMessageClick() {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setModuleAndRecord("content");
        clickEvent.setActionAndRecord("message");
        AnalyticsReporter.reportTask(clickEvent);
    }
}

/*
 * Bottom-anchored dialog that lets the user report either a video or another user by picking a
 * reason and, for the "other" reason, typing a description in a separate edit dialog. setVideoInfo
 * or setUserInfo must be called before the dialog is shown, because onCreate builds the radio
 * buttons from the reason list those setters choose. Submitting sends the report through
 * GatewayApi, posts a sync event for video reports, shows a toast, records an analytics event and
 * then dismisses.
 */
package com.calbenor.android.manager.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.app.UtdidHelper;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.dialog.EditTextDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 社区举报
 */
public class MageReportDialog extends Dialog implements View.OnClickListener {

    /**
     * Each constant pairs a label string resource with the reason code sent on submit. Codes
     * restart at 1 in each list and both "other" entries use 50, which is why the code compares
     * only against V_OTHER_OBJECTION.id in either mode.
     */
    public enum ReportType {
        /**
         * 视频举报分类
         */
        V_VIOLENCE_BLOOD(R.string.report_violence_blood, 1),//低俗暴力
        V_SEXUAL_LOW(R.string.report_sexual_low, 2),//色情低俗
        V_RELIGIOUSLY_POLITICALLY_SENSITIVE(R.string.report_religiously_politically_sensitive, 3),//政治敏感
        V_REPORT_COPYCAT(R.string.report_copycat, 4),//抄袭
        V_ILLEGAL_CRIMINAL(R.string.report_illegal_criminal, 5),//违法犯罪
        V_REPORT_HATEFUL_ABUSIVE_CONTENT(R.string.report_hateful_abusive_content, 6),//谩骂仇恨
        V_OTHER_OBJECTION(R.string.report_other_objection, 50),

        /**
         * 用户举报分类
         */
        U_FELL_ANNOYED(R.string.report_feel_annoyed, 1),//令人反感
        U_ADVERTISEMENT_FAKE_PRODUCT(R.string.report_advertisement_fake_product, 2),//广告或虚假商品
        U_ILLEGAL_CRIMINAL(R.string.report_illegal_criminal, 3),//违法犯罪
        U_OTHER_OBJECTION(R.string.report_other_objection, 50);

        ReportType(int resId, int id) {
            this.resId = resId;
            this.id = id;
        }

        public int resId;
        public int id;
    }

    /**
     * 视频举报类型列表
     */
    private final static ReportType[] violenceReportTypes = new ReportType[]{
            ReportType.V_VIOLENCE_BLOOD,
            ReportType.V_SEXUAL_LOW,
            ReportType.V_RELIGIOUSLY_POLITICALLY_SENSITIVE,
            ReportType.V_REPORT_COPYCAT,
            ReportType.V_ILLEGAL_CRIMINAL,
            ReportType.V_REPORT_HATEFUL_ABUSIVE_CONTENT,
            ReportType.V_OTHER_OBJECTION};

    /**
     * 用户举报类型列表
     */
    private final static ReportType[] userReportTypes = new ReportType[]{
            ReportType.U_FELL_ANNOYED,
            ReportType.U_ADVERTISEMENT_FAKE_PRODUCT,
            ReportType.U_ILLEGAL_CRIMINAL,
            ReportType.U_OTHER_OBJECTION
    };

    private static final int REPORT_MODE_VIOLENCE = 1;//视频
    private static final int REPORT_MODE_USER = 2;//用户

    private int reportMode = REPORT_MODE_VIOLENCE;
    private Context context;
    private RadioGroup radioGroup;
    private View submitButton;
    private View cancelButton;
    private View textContainer;
    private TextView reportText;
    private int selectedId = 0;
    private ReportType[] reportTypes;
    /**
     * Built once per dialog, so every analytics event from this dialog shares one request id.
     */
    private final String reportTimestamp;
    // 提交举报所需的字段
    private String videoId;
    private String videoTitle;
    private String avatarId;
    /**
     * Last text returned by the edit dialog, kept so that choosing "other" again restores it after
     * another reason cleared the field.
     */
    private String objectionText;

    public MageReportDialog(Context context) {
        super(context, R.style.DialogFullscreen);
        this.context = context;
        // The content view is set here so that findViewById works in onCreate.
        setContentView(R.layout.ugc_report_dialog_layout);
        reportTimestamp = UtdidHelper.buildRequestId(System.currentTimeMillis());
    }

    public void setVideoInfo(String videoId, String videoTitle, String avatarId) {
        this.reportMode = REPORT_MODE_VIOLENCE;
        this.videoId = videoId;
        this.videoTitle = videoTitle;
        this.avatarId = avatarId;
        this.reportTypes = violenceReportTypes;
    }

    public void setUserInfo(String avatarId) {
        this.reportMode = REPORT_MODE_USER;
        this.avatarId = avatarId;
        this.reportTypes = userReportTypes;
    }

    private void initViews() {
        radioGroup = findViewById(R.id.report_radio_group);

        // Uses textContainer and reportText, which are assigned further down; that is fine because
        // the listener fires only on later checks. Choosing any reason but "other" disables and
        // clears the text field.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == ReportType.V_OTHER_OBJECTION.id) {
                // 其他反馈
                textContainer.setEnabled(true);
                reportText.setText(objectionText);
                reportText.setHintTextColor(context.getResources().getColor(R.color.app_black_70_p));
            } else {
                textContainer.setEnabled(false);
                reportText.setText("");
                reportText.setHintTextColor(context.getResources().getColor(R.color.app_black_20_p));
            }
            selectedId = checkedId;
        });

        // 添加选项
        for (ReportType type : reportTypes) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.ugc_report_radio_button, null);
            Resources res = context.getResources();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) res.getDimension(R.dimen.general_size_40dp));
            // The button id is the reason code, so checkedId and selectedId hold codes, e.g. 6 for
            // the hateful-content reason in video mode.
            radioButton.setId(type.id);
            radioButton.setText(type.resId);
            radioGroup.addView(radioButton, lp);
        }

        textContainer = findViewById(R.id.report_textview_container);
        reportText = findViewById(R.id.report_textview);
        reportText.setMovementMethod(new ScrollingMovementMethod());
        reportText.setOnClickListener(this);

        submitButton = findViewById(R.id.report_submit);
        submitButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.report_cancel);
        cancelButton.setOnClickListener(this);
        TextView title = findViewById(R.id.report_title);
        switch (reportMode) {
            case REPORT_MODE_VIOLENCE:
                title.setText(R.string.report_summary);
                break;
            case REPORT_MODE_USER:
                title.setText(R.string.report_summary_user);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window and views are set up before super.onCreate; this works because the content view
        // already exists from the constructor.
        configureWindow();
        initViews();
        super.onCreate(savedInstanceState);
    }

    private void configureWindow() {
        Window window = getWindow();
        if (null != window) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            window.setWindowAnimations(android.R.style.Animation_Dialog);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        if (cancelButton == v) {
            this.dismiss();
        } else if (submitButton == v) {
            // Without a network the toast shows and the dialog stays open; otherwise it closes
            // right after submitting.
            if (NetworkUtils.isNetworkAvailable()) {
                submitReport();
                this.dismiss();
            } else {
                ToastUtils.showToastRes(R.string.g_network_error);
            }
        } else if (reportText == v && textContainer.isEnabled()) {
            radioGroup.check(ReportType.V_OTHER_OBJECTION.id);
            showObjectionDialog();
        }
    }

    private void submitReport() {
        if (reportMode == REPORT_MODE_VIOLENCE) {
            // Video reports send the text field as the reason: empty for a listed reason, the
            // typed text for "other". selectedId stays 0 if nothing was checked.
            String reason = reportText.getText().toString();

            String userId = ServiceRegistry.getUserManager().getMageId();
            SyncManager.getInstance().post(SyncEvent.SyncType.REPORT, this.videoId);
            GatewayApi.submitSpamReport(this.videoId, userId, selectedId, reason);
            ToastUtils.showToastRes(R.string.report_submit_toast);
        } else if (reportMode == REPORT_MODE_USER) {
            String reason = "";
            // User reports send the label of the chosen reason, e.g. code 2 gives the
            // advertisement string, or the typed text for code 50.
            if (selectedId != ReportType.V_OTHER_OBJECTION.id) {
                for (ReportType type : reportTypes) {
                    if (selectedId == type.id) {
                        reason = getContext().getString(type.resId);
                        break;
                    }
                }
            } else {
                reason = reportText.getText().toString();
            }
            GatewayApi.addMessageEvent(avatarId, 3, reason, selectedId, null);
            ToastUtils.showToastRes(R.string.report_submit_toast);
        }

        sendAnalytics();
    }

    private void showObjectionDialog() {
        EditTextDialog dialog = new EditTextDialog(context);
        dialog.setHintRes(R.string.report_describe_objection);
        // The editor is capped at 400 characters and prefilled with the current text.
        dialog.setMaxLength(400);
        dialog.setInitialText(reportText.getText().toString());
        dialog.setDismissListener(new EditTextDialog.DismissListener() {
            @Override
            public void onDismiss(String text) {
                reportText.setText(text);
                objectionText = text;
            }
        });
        dialog.show();
    }

    /**
     * "reason" stays empty unless a code matches; codes are unique within each list, so at most
     * one label is written. In user mode the video fields hold whatever setVideoInfo left, which
     * is null if it was never called.
     */
    private void sendAnalytics() {
        TaskEvent event = new TaskEvent();
        Map<String, String> args = new HashMap<>();
        event.setType("share");
        args.put("cate", "video");
        args.put("video_id", videoId);
        args.put("video_title", videoTitle);
        args.put("avatar_id", avatarId);
        args.put("reason", "");

        for (MageReportDialog.ReportType type : reportTypes) {
            if (selectedId == type.id) {
                args.put("reason", context.getResources().getString(type.resId));
            }
        }
        args.put("report_detail", reportText.getText().toString());
        event.addArgs(args);
        event.setStatus("report_sub");
        event.setRequestId(reportTimestamp);
        AnalyticsReporter.reportEvent(event);
    }
}

/*
 * Asks the user for a nickname and, on confirm, sends it to the user manager's register call
 * together with the rest of the current profile. The user is read once at construction. Confirm
 * checks for an empty field and for network first, and keeps the dialog open with a warning or a
 * toast when a check fails. Both buttons notify the optional Listener, dismiss the dialog and
 * report a click event with module "nickname".
 */
package com.calbenor.base.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.calbenor.base.R;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.app.MonkeyChecker;
import com.calbenor.base.language.widget.Button;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;
import com.calbenor.base.util.KeyboardUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.network.NetworkUtils;

public class NickNameDialog extends AlertDialog implements View.OnClickListener {
    public interface Listener {
        void onCancel();
        void onConfirm();
    }

    private View contentView;
    private Button leftButton;
    private Button rightButton;
    private View rootView;
    private EditText nickNameEdit;
    private View bottomLine;
    private View emptyWarn;
    private Context context;
    private User user;

    private Listener listener;

    public NickNameDialog(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.ugc_guest_edit_profile_dialog, null);
        // Snapshot of the user taken at construction; the profile fields sent on confirm come from
        // this object, not from a later lookup.
        user = ServiceRegistry.getUserManager().getUser();
        setView(contentView);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.context = context;
        bindViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window settings are applied before the base onCreate: pan for the keyboard, a
        // transparent background and full width.
        applyWindowStyle();
        super.onCreate(savedInstanceState);
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private void bindViews() {
        rootView = contentView.findViewById(R.id.root_view);
        nickNameEdit = contentView.findViewById(R.id.nick_name_edit_text);
        // Focus is requested here, so with SOFT_INPUT_STATE_VISIBLE the keyboard opens on the
        // nickname field.
        nickNameEdit.requestFocus();
        bottomLine = contentView.findViewById(R.id.edit_text_bottom_line);
        emptyWarn = contentView.findViewById(R.id.nick_name_empty_warn);
        leftButton = contentView.findViewById(R.id.btnLeft);
        rightButton = contentView.findViewById(R.id.btnRight);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
            trackCancel();
        } else if (v == rightButton) {
            // An empty name turns the underline red and shows the warning, and the dialog stays
            // open so the user can retry.
            if (TextUtils.isEmpty(nickNameEdit.getText())) {
                bottomLine.setBackgroundColor(context.getResources().getColor(R.color.app_red));
                emptyWarn.setVisibility(View.VISIBLE);
            } else {
                // Without network, the keyboard is hidden and a toast is shown, and the dialog
                // stays open.
                if (! NetworkUtils.isNetworkAvailable()) {
                    KeyboardUtils.hideKeyboard(nickNameEdit, context);
                    ToastUtils.showToastRes(R.string.g_network_error);
                } else {
                    // With no user, nothing is registered, but onConfirm, dismiss and tracking
                    // still run.
                    if (user != null) {
                        // When the check reports a test run, the method returns at once: there is
                        // no register call and no onConfirm, and the dialog stays open.
                        if (MonkeyChecker.logIfMonkeyRun("Test version disable edit profile.")) {
                            return;
                        }
                        // Only the nickname is new; every other field is passed back unchanged
                        // from the snapshot. The callback only shows a toast, and onConfirm and
                        // dismiss below do not wait for it.
                        ServiceRegistry.getUserManager().register(nickNameEdit.getText().toString(), user.getGender(), user.getBiography(), user.getBirthday(),
                                user.getAddress(), user.getAvatarUrl(), user.getEmail(), user.getWhatsAccount(), user.getInsAccount(), new IUserManager.LoginCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.showToastRes(R.string.login_to_modify_name_success);
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                ToastUtils.showToastRes(R.string.g_network_error);
                            }
                        });
                    }
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    dismiss();
                    trackConfirm();
                }
            }
        }
    }

    private void trackCancel() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("nickname");
        event.setActionAndRecord("cancel");
        AnalyticsReporter.reportTask(event);
    }

    private void trackConfirm() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("nickname");
        event.setActionAndRecord("confirm");
        // The confirm event carries the typed nickname as the "nick" argument.
        event.addArg("nick", nickNameEdit.getText().toString());
        AnalyticsReporter.reportTask(event);
    }
}

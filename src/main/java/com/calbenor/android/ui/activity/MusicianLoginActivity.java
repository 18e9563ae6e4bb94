/*
 * Shows an email-and-password login screen and returns RESULT_OK when login succeeds. A text
 * watcher keeps the login button disabled until both fields have text. Clicking the button, or
 * pressing Enter in the password field, validates the input, shows a reused loading dialog and
 * calls IUserManager.loginWithPassword with the login source taken from the starting intent. The
 * login callback dismisses the loading dialog on success, failure and cancel, and finishes the
 * activity only on success.
 */
package com.calbenor.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.KeyboardUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.dialog.CommonDialog;

public class MusicianLoginActivity extends BaseFragmentActivity {
    private View loginButton;
    private EditText emailEdit;
    private EditText passwordEdit;
    private IUserManager userManager;
    private Dialog loadingDialog;

    /**
     * Attached to both fields, so an edit in either one rechecks both. For example, typing an
     * email while the password is still empty leaves the button disabled.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(emailEdit.getText()) || TextUtils.isEmpty(passwordEdit.getText())) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
            }
        }
    };

    private IUserManager.LoginCallback loginCallback = new IUserManager.LoginCallback() {
        @Override
        public void onSuccess() {
            loadingDialog.dismiss();
            Intent intent = new Intent();
            // The result intent carries "res" set to 1 next to RESULT_OK, for the caller that
            // started this screen for a result.
            intent.putExtra("res", 1);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onFailure(int errorId) {
            // On failure the screen stays open with its inputs intact, so the user can correct
            // them and retry.
            ToastUtils.showToastRes(R.string.musician_login_fail);
            loadingDialog.dismiss();
        }

        @Override
        public void onCancel() {
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_musician_login);
        userManager = ServiceRegistry.getUserManager();
        initViews();
    }

    private void initViews() {
        loginButton = findViewById(R.id.btn_login);
        loginButton.setEnabled(false); // 默认先不能点击登录 两个输入框都有内容时解锁
        View forgetButton = findViewById(R.id.btn_forgot_psw);
        emailEdit = findViewById(R.id.et_email);
        passwordEdit = findViewById(R.id.et_psw);

        emailEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
        // Enter in the password field is routed through the button's click listener, so it goes
        // through the same validation and login path as a tap.
        passwordEdit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                loginButton.performClick();
                return true;
            }
            return false;
        });
        // Posting defers the keyboard request until the field's view has been attached and laid
        // out.
        emailEdit.post(() -> {
            KeyboardUtils.showKeyboard(emailEdit, MusicianLoginActivity.this);
        });
        loginButton.setOnClickListener(v -> {
            if (validateInput()) {
                // The loading dialog is created on the first attempt and reused on later attempts.
                // It is set before loginWithPassword is called.
                if (loadingDialog == null) {
                    loadingDialog = DialogHelper.showLoading(this, false, dialogInterface -> {
                    });
                } else {
                    loadingDialog.show();
                }
                IUserManager.LoginSource loginSource = (IUserManager.LoginSource) getIntent().getSerializableExtra("login_source");
                // A start intent without a "login_source" extra falls back to LoginSource.NONE.
                loginSource = loginSource == null ? IUserManager.LoginSource.NONE : loginSource;
                userManager.loginWithPassword(this, emailEdit.getText().toString(), passwordEdit.getText().toString(), loginCallback, loginSource);
            }
        });

        forgetButton.setOnClickListener(v -> {
            CommonDialog.create(MusicianLoginActivity.this)
                    .setContentRes(R.string.musician_forget_psw)
                    .setLeftTextRes(R.string.ugc_video_comment_popu_copy)
                    .setRightTextRes(R.string.g_ok)
                    .show();
        });
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this screen can't
        // be closed with back.
        moveTaskToBack(true);
    }

    /**
     * Returns true only when the email passes ProfileEditActivity.isValidEmail and both fields are
     * non-empty. The email format check runs first, so a malformed email shows the email error
     * toast before emptiness is checked.
     */
    private boolean validateInput() {
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (!ProfileEditActivity.isValidEmail(emailEdit.getText().toString())) {
            ToastUtils.showToastRes(R.string.ugc_me_profile_email_error_tips);
            return false;
        }
        if (CollectionUtils.isEmpty(email) || CollectionUtils.isEmpty(password)) {
            ToastUtils.showToastRes(R.string.musician_login_fail);
            return false;
        }
        return true;
    }
}

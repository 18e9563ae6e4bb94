/*
 * Email-and-password login screen. It has two fields, each with a clear button; a login button
 * that is clickable only while both fields hold text; and a forgot-password link. In onCreate,
 * views are looked up before listeners and watchers are attached, and the fields are filled from
 * the KEY_ACCOUNT and KEY_PASSWORD extras last. Login goes through the registered user manager
 * behind a loading dialog: success closes the screen, and failure shows a toast chosen by the
 * error code.
 */
package com.calbenor.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.android.util.AccountLoginUtil;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.dialog.CommonDialog;

public class LoginByAccountActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText emailEdit;
    private EditText passwordEdit;

    private ImageView emailClearImage;
    private ImageView passwordClearImage;

    private TextView loginButton;
    private TextView forgetPasswordView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_login);
        initHeader();
        initViews();
        initClickListeners();
        initInputs();
        // Runs after initInputs, so the setText calls trigger the TextWatcher and enable the login
        // button when both extras hold text.
        fillFromIntent();
    }

    private void fillFromIntent() {
        emailEdit.setText(getIntent().getStringExtra("KEY_ACCOUNT"));
        passwordEdit.setText(getIntent().getStringExtra("KEY_PASSWORD"));
    }

    private void initHeader() {
        final HeaderView headerView = (HeaderView) findViewById(R.id.title_bar);
        headerView.setBackClickListener((v) -> {
            finish();
        });
    }

    private void initViews() {
        emailEdit = (EditText) findViewById(R.id.email_et);
        passwordEdit = (EditText) findViewById(R.id.password_et);

        emailClearImage = (ImageView) findViewById(R.id.email_clear_iv);
        passwordClearImage = (ImageView) findViewById(R.id.password_clear_iv);

        loginButton = (TextView) findViewById(R.id.login_tv);

        forgetPasswordView = (TextView) findViewById(R.id.forget_password_tv);
    }

    private void initInputs() {
        emailEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Resets the font after setting the password input type, so this field matches the email
        // field instead of using the monospace face that password input types apply.
        passwordEdit.setTypeface(Typeface.DEFAULT);
    }

    private void initClickListeners() {
        emailClearImage.setOnClickListener(this);
        passwordClearImage.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Starts unclickable. The TextWatcher enables it once both fields have text.
        loginButton.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The left button only dismisses. The right button opens an email compose screen to the
     * support address with a prefilled subject and body.
     */
    private void showForgetPasswordDialog() {
        CommonDialog
            .create(this)
            .setContentRes(R.string.register_forget_password_tips)
            .setLeftTextRes(R.string.register_email_cancel)
            .setRightTextRes(R.string.register_copy_account)
            .setLeftTextColor(R.color.C1)
            .setRightTextColor(R.color.C7)
            .setListener(new CommonDialog.Listener() {
                @Override
                public void onLeftClick() {// cancel
                }

                @Override
                public void onRightClick() {// copy
                    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:" + "support@mail.example"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Lupa Sandi");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Akun email saya " + "XXX, mohon bantu saya atur ulang sandi" );
                    // If no app handles ACTION_SENDTO, startActivity throws. The address is then
                    // copied to the clipboard instead, and a toast confirms only when the copy
                    // worked.
                    try {
                        startActivity(emailIntent);
                    } catch (Exception e) {
                        //此种情况为手机中没有安装邮箱，只需要将邮箱账号复制到剪切板后提醒用户后续处理即可
                        final boolean isCopied = AndroidUtil.copyToClipboard("support@mail.example");
                        if (isCopied) {
                            ToastUtils.showToastRes(R.string.ugc_share_copy_success);
                        }
                    }
                }

                @Override
                public void onDismiss(boolean isPositive) {

                }

                @Override
                public void onSingleButtonClick() {

                }
            })
            .display();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The same watcher is attached to both fields, so every edit to either one re-checks
            // both before setting the button's background and clickability.
            String e = emailEdit.getText().toString();
            String p = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(e) || TextUtils.isEmpty(p)) {
                loginButton.setBackgroundResource(R.drawable.bg_c4_radius_4);
                loginButton.setClickable(false);
            } else {
                loginButton.setBackgroundResource(R.drawable.bg_c6_radius_4);
                loginButton.setClickable(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.email_clear_iv) {
            emailEdit.setText("");

        } else if (view.getId() == R.id.password_clear_iv) {
            passwordEdit.setText("");

        } else if (view.getId() == R.id.login_tv) {//login

            // The loading dialog stays up until the callback dismisses it, which it does on both
            // success and failure.
            final Dialog loadingDialog = DialogHelper.showLoading(this, false, null);
            ServiceRegistry.getUserManager().loginWithAccount(emailEdit.getText().toString(), passwordEdit.getText().toString(),
                new IUserManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        loadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onFailure(int code) {
                        super.onFailure(code);
                        loadingDialog.dismiss();
                        // AccountLoginUtil maps the failure code to the string resource shown in
                        // the toast.
                        ToastUtils.showToastRes(AccountLoginUtil.getLoginErrorMessage(code));
                    }
                }, IUserManager.LoginSource.ACCOUNT_LOGIN);
        } else if (view.getId() == R.id.forget_password_tv) {//forget password
            showForgetPasswordDialog();
        }
    }
}

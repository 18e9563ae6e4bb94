/*
 * Final registration step that signs in with the account and password passed in the Intent extras
 * "KEY_ACCOUNT" and "KEY_PASSWORD", which the password screen supplies. Tapping the next button
 * shows a loading dialog, then calls the user manager's account login with the register-account
 * login source. On success the dialog is dismissed and the screen closes; on failure the error
 * code is turned into a message and shown as a toast while the screen stays open.
 */
package com.calbenor.android.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.android.util.AccountLoginUtil;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.util.ToastUtils;

public class RegisterCheckActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_check);

        initHeader();
        initViews();
        bindListeners();
    }

    private void initHeader() {
        HeaderView titleBar = (HeaderView) findViewById(R.id.title_bar);
        titleBar.setBackClickListener(v -> finish());
    }

    private void initViews() {
        nextButton = (TextView) findViewById(R.id.next_tv);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        // Both extras are read from the Intent again on each tap, so a repeated tap after a failed
        // attempt retries with the same credentials.
        if (v.getId() == R.id.next_tv) {
            final Dialog dialog = DialogHelper.showLoading(this, false, null);
            ServiceRegistry.getUserManager().loginWithAccount(getIntent().getStringExtra("KEY_ACCOUNT"),
                    getIntent().getStringExtra("KEY_PASSWORD"), new IUserManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // The dialog is dismissed in both callbacks before anything else, so the
                    // loading state ends on success and on failure.
                    dialog.dismiss();
                    RegisterCheckActivity.this.finish();
                }

                @Override
                public void onFailure(int errorCode) {
                    super.onFailure(errorCode);
                    dialog.dismiss();
                    // The login error code is mapped to a string resource by AccountLoginUtil, so
                    // server codes never appear to the user as raw numbers.
                    ToastUtils.showToastRes(AccountLoginUtil.getLoginErrorMessage(errorCode));
                }
            }, IUserManager.LoginSource.REGISTER_ACCOUNT);
        }
    }
}

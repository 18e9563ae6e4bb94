/*
 * Registration step where the user chooses a password for the account passed in the "KEY_ACCOUNT"
 * extra. A text watcher keeps the clear icon and the enabled state of the next button in step with
 * the typed password. Tapping next checks the password against a pattern, calls the register API
 * and, on success, opens RegisterCheckActivity with the account and password and closes this
 * screen. API errors of type MGHttpException are shown as mapped toast messages.
 */
package com.calbenor.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.android.util.AccountLoginUtil;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.net.MGHttpException;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView nextButton;
    private EditText passwordEdit;
    private ImageView clearIcon;
    /**
     * Read once in onCreate before the views are set up; it is forwarded unchanged to the register
     * call and to the next screen.
     */
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_password);
        loadAccount();
        initHeader();
        initViews();
        bindListeners();
        addPasswordWatcher();
    }

    private void loadAccount() {
        account = getIntent().getStringExtra("KEY_ACCOUNT");
    }

    private void initHeader() {
        HeaderView titleBar = (HeaderView) findViewById(R.id.title_bar);
        titleBar.setBackClickListener(v -> finish());
    }

    private void initViews() {
        passwordEdit = (EditText) findViewById(R.id.password_et);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Password input types switch an EditText to a monospace font, so the default typeface is
        // set again afterwards to keep the normal font.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        clearIcon = (ImageView) findViewById(R.id.password_clear_iv);
        nextButton = (TextView) findViewById(R.id.next_tv);
    }

    private void addPasswordWatcher() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while there is text to clear.
                if (CollectionUtils.isEmpty(s)) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }

                // Length alone decides whether the button can be tapped: from 6 characters on it
                // takes the active background and accepts taps, below 6 it looks disabled and
                // ignores them. The full character rule is checked later, on tap.
                if (s.toString().length() < 6) {
                    nextButton.setBackgroundResource(R.drawable.bg_c4_radius_4);
                    nextButton.setClickable(false);
                } else {
                    nextButton.setBackgroundResource(R.drawable.bg_c6_radius_4);
                    nextButton.setClickable(true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void bindListeners() {
        clearIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // This must come after setOnClickListener, because setting a click listener makes the view
        // clickable again; the button stays inert until the watcher sees 6 characters.
        nextButton.setClickable(false);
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
        if (v.getId() == R.id.password_clear_iv) {
            passwordEdit.setText("");
        } else if (v.getId() == R.id.next_tv) {
            // The watcher checks only the length, so this is the real gate: for example "abc12!"
            // is long enough to enable the button but fails here because of the "!", and a
            // 21-character password fails the upper bound.
            if (!isValidPassword(passwordEdit.getText().toString())) {
                ToastUtils.showToastRes(R.string.register_password_error);
            } else {
                final Dialog dialog = DialogHelper.showLoading(this, false, null);
                GatewayApi.register(account, passwordEdit.getText().toString(), new ResponseCallback<BaseApiModel>() {
                    @Override
                    public void onSuccess(BaseApiModel data) {
                        super.onSuccess(data);
                        dialog.dismiss();
                        // The password is read again from the field when the request succeeds and
                        // passed on with the account, so the next screen can sign in without
                        // asking for it.
                        Intent intent = new Intent(RegisterPasswordActivity.this, RegisterCheckActivity.class);
                        intent.putExtra("KEY_PASSWORD", passwordEdit.getText().toString());
                        intent.putExtra("KEY_ACCOUNT", account);
                        RegisterPasswordActivity.this.startActivity(intent);
                        RegisterPasswordActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dialog.dismiss();
                        // Only HTTP errors that carry an API error code produce a toast; any other
                        // failure just closes the loading dialog.
                        if (e instanceof MGHttpException) {
                            ToastUtils.showToastRes(AccountLoginUtil.getLoginErrorMessage(((MGHttpException) e).getApiErrorCode()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Accepts only 6 to 20 ASCII letters or digits; the pattern is compiled again on every call.
     */
    public boolean isValidPassword(String password) {
        Pattern MY_PATTERN = Pattern.compile("^[a-zA-Z0-9]{6,20}$");
        Matcher m = MY_PATTERN.matcher(password);
        return m.matches();
    }
}

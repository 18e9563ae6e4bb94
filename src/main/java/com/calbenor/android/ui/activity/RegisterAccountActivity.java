/*
 * Takes an email for account registration and checks it with the gateway before moving on. A text
 * watcher keeps the clear icon and the next button in step with the input, and next stays
 * unclickable until the text passes isValidEmail. On next, checkRegister runs behind a loading
 * dialog. Success opens RegisterPasswordActivity with the email under KEY_ACCOUNT, an
 * already-registered error offers login instead, and other API errors show a toast. The login link
 * and the dialog's login button both open LoginByAccountActivity and close this screen.
 */
package com.calbenor.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.android.util.AccountLoginUtil;
import com.calbenor.android.util.PolicySpanFactory;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.net.MGHttpException;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.dialog.CommonDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterAccountActivity extends BaseFragmentActivity implements View.OnClickListener{

    private EditText emailEdit;
    private ImageView emailClearIcon;
    private TextView nextButton;
    private TextView policyTipsText;
    private TextView accountLoginText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account);
        initHeader();
        initViews();
        bindClicks();
        bindEmailWatcher();
    }

    private void initHeader(){
        HeaderView headerView = (HeaderView)findViewById(R.id.title_bar);
        headerView.setBackClickListener(view -> {
           finish();
        });
    }

    private void initViews(){
        emailEdit = (EditText)findViewById(R.id.email_et);
        emailClearIcon = (ImageView)findViewById(R.id.email_clear_iv);
        nextButton = (TextView)findViewById(R.id.next_tv);
        accountLoginText = (TextView)findViewById(R.id.account_login_tv);
        policyTipsText = (TextView)findViewById(R.id.policy_tips_tv);
        setPolicyText(this);
    }

    private void bindEmailWatcher(){
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while there is text. The next button's background and
                // clickability follow the email check on every change, so typing a@b keeps it
                // disabled until a dot and an ending follow.
                if(CollectionUtils.isEmpty(s)){
                    emailClearIcon.setVisibility(View.GONE);
                }else {
                    emailClearIcon.setVisibility(View.VISIBLE);
                }

                if(isValidEmail(s.toString())){
                    nextButton.setBackgroundResource(R.drawable.bg_c6_radius_4);
                    nextButton.setClickable(true);
                }else {
                    nextButton.setBackgroundResource(R.drawable.bg_c4_radius_4);
                    nextButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * setOnClickListener makes a view clickable, so next is made unclickable after its listener is
     * attached. Only the email watcher makes it clickable again.
     */
    private void bindClicks(){
        emailClearIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nextButton.setClickable(false);
        accountLoginText.setOnClickListener(this);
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
    public void onClick(View view) {
        if(view.getId() == R.id.email_clear_iv){
            emailEdit.setText("");
        }else if(view.getId() == R.id.next_tv){
            // The loading dialog is dismissed in both callbacks before any navigation or message.
            // On success, the email is read from the field again, not kept from click time.
            Dialog dialog = DialogHelper.showLoading(RegisterAccountActivity.this, false, null);
            GatewayApi.checkRegister(emailEdit.getText().toString(), new ResponseCallback<BaseApiModel>() {
                @Override
                public void onSuccess(BaseApiModel baseApiModel) {
                    super.onSuccess(baseApiModel);
                    dialog.dismiss();
                    Intent intent = new Intent(RegisterAccountActivity.this, RegisterPasswordActivity.class);
                    intent.putExtra("KEY_ACCOUNT", emailEdit.getText().toString());
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    dialog.dismiss();
                    // Only MGHttpException errors reach the user: the API error code picks either
                    // the already-registered dialog or a mapped toast message. Any other throwable
                    // only closes the loading dialog.
                    if (e instanceof MGHttpException) {
                        MGHttpException exception = (MGHttpException) e;
                        if (AccountLoginUtil.isRegisterAlready(exception.getApiErrorCode())) {
                            showEmailExistsDialog();
                        }else {
                            ToastUtils.showToastRes(AccountLoginUtil.getLoginErrorMessage(exception.getApiErrorCode()));
                        }
                    }
                }
            });
        }else if(view.getId() == R.id.account_login_tv){
            Intent intent = new Intent(this, LoginByAccountActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * LinkMovementMethod lets the spans built by PolicySpanFactory react to taps, and the
     * transparent highlight color hides the tap highlight.
     */
    private void setPolicyText(Context context) {
        policyTipsText.setText(PolicySpanFactory.buildPolicyText(context, null));
        policyTipsText.setMovementMethod(LinkMovementMethod.getInstance());
        policyTipsText.setHighlightColor(
                ContextCompat.getColor(context, android.R.color.transparent));
    }

    private void showEmailExistsDialog() {
        // The left button just closes the dialog. The right button opens account login prefilled
        // with the typed email and closes this screen.
        CommonDialog.create(this)
                .setContentRes(R.string.register_email_exists)
                .setLeftTextRes(R.string.register_email_cancel)
                .setRightTextRes(R.string.register_email_login)
                .setLeftTextColor(R.color.C1)
                .setRightTextColor(R.color.C7)
                .setListener(new CommonDialog.Listener() {

                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        Intent intent = new Intent(RegisterAccountActivity.this,
                                LoginByAccountActivity.class);
                        intent.putExtra("KEY_ACCOUNT", emailEdit.getText().toString());
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onSingleButtonClick() {

                    }

                    @Override
                    public void onDismiss(boolean rightClicked) {

                    }
                }).show();
    }

    public boolean isValidEmail(String pemail){
        final String regex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(pemail);
        return matcher.matches();

    }
}

/*
 * Account login option that is always reported available and opens RegisterAccountActivity, after
 * base login has stored the callback and registered the shared proxy listener.
 */
package com.calbenor.android.third;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.auth.LineLoginResult;
import com.calbenor.android.ui.activity.RegisterAccountActivity;

public class AccountPlatform extends LoginPlatform<LineLoginResult> {

  AccountPlatform(Context context) {
    super(context);
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public void login(LoginPlatform.LoginCallback<LineLoginResult> callback) {
    super.login(callback);
    Intent intent = new Intent(getContext(), RegisterAccountActivity.class);
    getContext().startActivity(intent);
  }
}

package com.calbenor.android.third;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.calbenor.android.R;
import com.calbenor.android.third.google.GoogleLoginResult;
import com.calbenor.android.third.proxy.ProxyLoginBuilder;
import com.calbenor.base.util.AndroidUtil;

@SuppressLint("RestrictedApi")
public class GooglePlatform extends LoginPlatform<GoogleLoginResult> {

  private GoogleSignInOptions signInOptions;

  private com.google.android.gms.auth.api.signin.d signInClient;

  GooglePlatform(Context context) {
    super(context);
    signInOptions = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
        .a(context.getString(R.string.google_client_id))
        .b()
        .d();

    signInClient = com.google.android.gms.auth.api.signin.a_2.a(context, signInOptions);
  }

  @Override
  public boolean isAvailable() {
    return AndroidUtil.isPackageInstalled(getContext(), "com.google.android.gms");
  }

  @Override
  public void login(LoginCallback<GoogleLoginResult> callback) {
    super.login(callback);

    Intent intent = signInClient.a();

    ProxyLoginBuilder builder = new ProxyLoginBuilder(getContext());
    builder.setPlatform(PlatformFactory.Platform.GOOGLE);
    builder.setIntent(intent);
    getContext().startActivity(builder.build());
  }
}

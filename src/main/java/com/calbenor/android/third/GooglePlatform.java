/*
 * Google sign-in option built on a GoogleSignInClient configured for default sign-in, plus an ID
 * token for the app's google_client_id resource and the user's email. Login takes the client's
 * sign-in Intent and wraps it in a proxy activity with platform GOOGLE. The proxy then passes the
 * result back through LoginPlatform's callback holder. The option counts as available only when
 * the Google Play services package is installed.
 */
package com.calbenor.android.third;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.calbenor.android.R;
import com.calbenor.android.third.google.GoogleLoginResult;
import com.calbenor.android.third.proxy.ProxyLoginBuilder;
import com.calbenor.base.util.AndroidUtil;

@SuppressLint("RestrictedApi")
public class GooglePlatform extends LoginPlatform<GoogleLoginResult> {

  private GoogleSignInOptions signInOptions;

  private GoogleSignInClient signInClient;

  GooglePlatform(Context context) {
    super(context);
    signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(context.getString(R.string.google_client_id))
        .requestEmail()
        .build();

    // Built once per platform instance in the constructor and reused for every login call.
    signInClient = GoogleSignIn.getClient(context, signInOptions);
  }

  @Override
  public boolean isAvailable() {
    return AndroidUtil.isPackageInstalled(getContext(), "com.google.android.gms");
  }

  @Override
  public void login(LoginCallback<GoogleLoginResult> callback) {
    super.login(callback);

    Intent intent = signInClient.getSignInIntent();

    ProxyLoginBuilder builder = new ProxyLoginBuilder(getContext());
    builder.setPlatform(PlatformFactory.Platform.GOOGLE);
    builder.setIntent(intent);
    getContext().startActivity(builder.build());
  }
}

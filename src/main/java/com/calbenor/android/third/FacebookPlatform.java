package com.calbenor.android.third;

import android.content.Context;

import com.facebook.AccessToken;
import com.calbenor.base.app.AppContext;
import com.calbenor.android.third.proxy.ProxyLoginBuilder;

public class FacebookPlatform extends LoginPlatform<com.facebook.login.f> {

  public static void initSdk() {
    com.facebook.f.a(AppContext.getAppContext());
  }

  /**
   * Check if permission has been granted.
   *
   * @param read desired permission
   * @return true, if you can get something by this permission.
   */
  public static boolean hasPermission(String read) {
    AccessToken accessToken = AccessToken.a();
    if (accessToken != null) {
      for (String permission : accessToken.d()) {
        if (read.equals(permission)) {
          return true;
        }
      }
    }
    return false;
  }

  FacebookPlatform(Context context) {
    super(context);
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  private void loginWithRead(LoginCallback<com.facebook.login.f> loginCallback) {
    super.login(loginCallback);
    if (!com.facebook.f.a()) {
      initSdk();
    }
    com.facebook.login.e.c().d();
    ProxyLoginBuilder builder = new ProxyLoginBuilder(getContext());
    builder.setPlatform(PlatformFactory.Platform.FACEBOOK);
    builder.setPermissionType("read");
    getContext().startActivity(builder.build());
  }

  public void loginWithWrite(LoginCallback<com.facebook.login.f> loginCallback) {
    super.login(loginCallback);
    if (!com.facebook.f.a()) {
      initSdk();
    }
    com.facebook.login.e.c().d();

    ProxyLoginBuilder builder = new ProxyLoginBuilder(getContext());
    builder.setPlatform(PlatformFactory.Platform.FACEBOOK);
    builder.setPermissionType("write");
    getContext().startActivity(builder.build());
  }

  @Override
  public void login(LoginCallback<com.facebook.login.f> callback) {
    loginWithRead(callback);
  }

  public void logout() {
    if (!com.facebook.f.a()) {
      initSdk();
    }
    com.facebook.login.e.c().d();
  }
}

/*
 * Facebook login option that hands the actual sign-in to a proxy activity built with platform
 * FACEBOOK and a permission type of "read" or "write". Both login paths store the callback through
 * base login, initialize the SDK if needed, and log out of any current Facebook session before
 * starting the proxy, so each attempt begins signed out. The outcome returns through
 * LoginPlatform's shared callback holder. hasPermission and logout work on the SDK's current token
 * and LoginManager, independent of any login in progress.
 */
package com.calbenor.android.third;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.calbenor.base.app.AppContext;
import com.calbenor.android.third.proxy.ProxyLoginBuilder;

public class FacebookPlatform extends LoginPlatform<LoginResult> {

  public static void initSdk() {
    FacebookSdk.sdkInitialize(AppContext.getAppContext());
  }

  /**
   * Check if permission has been granted.
   *
   * @param read desired permission
   * @return true, if you can get something by this permission.
   */
  public static boolean hasPermission(String read) {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    // With no current token, or a token whose permissions lack an exact string match, the result
    // is false.
    if (accessToken != null) {
      for (String permission : accessToken.getPermissions()) {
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

  private void loginWithRead(LoginCallback<LoginResult> loginCallback) {
    super.login(loginCallback);
    if (!FacebookSdk.isInitialized()) {
      initSdk();
    }
    LoginManager.getInstance().logOut();
    ProxyLoginBuilder builder = new ProxyLoginBuilder(getContext());
    builder.setPlatform(PlatformFactory.Platform.FACEBOOK);
    builder.setPermissionType("read");
    getContext().startActivity(builder.build());
  }

  public void loginWithWrite(LoginCallback<LoginResult> loginCallback) {
    super.login(loginCallback);
    if (!FacebookSdk.isInitialized()) {
      initSdk();
    }
    LoginManager.getInstance().logOut();

    ProxyLoginBuilder builder = new ProxyLoginBuilder(getContext());
    builder.setPlatform(PlatformFactory.Platform.FACEBOOK);
    builder.setPermissionType("write");
    getContext().startActivity(builder.build());
  }

  @Override
  public void login(LoginCallback<LoginResult> callback) {
    // Plain login always requests the read permission type; write access goes through
    // loginWithWrite instead.
    loginWithRead(callback);
  }

  public void logout() {
    if (!FacebookSdk.isInitialized()) {
      initSdk();
    }
    LoginManager.getInstance().logOut();
  }
}

/*
 * Instagram login option that is always reported available. It starts the proxy activity with
 * platform INSTAGRAM and sets no intent or permission type; the outcome reaches the callback
 * stored by base login.
 */
package com.calbenor.android.third;

import android.content.Context;

import com.calbenor.android.third.Instagram.InstagramLoginResult;
import com.calbenor.android.third.proxy.ProxyLoginBuilder;

public class InstagramPlatform extends LoginPlatform<InstagramLoginResult> {

  InstagramPlatform(Context context) {
    super(context);
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public void login(LoginCallback<InstagramLoginResult> callback) {
    super.login(callback);

    ProxyLoginBuilder builder = new ProxyLoginBuilder(getContext());
    builder.setPlatform(PlatformFactory.Platform.INSTAGRAM);
    getContext().startActivity(builder.build());
  }
}

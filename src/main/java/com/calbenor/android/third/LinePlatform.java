/*
 * LINE login option, available only when the LINE app package is installed. Login stores the
 * callback through the base class and starts the proxy activity with platform LINE, whose result
 * returns through the shared callback holder.
 */
package com.calbenor.android.third;

import android.content.Context;

import com.linecorp.linesdk.auth.LineLoginResult;
import com.calbenor.android.third.proxy.ProxyLoginBuilder;
import com.calbenor.base.util.AndroidUtil;

public class LinePlatform extends LoginPlatform<LineLoginResult> {

  LinePlatform(Context context) {
    super(context);
  }

  @Override
  public boolean isAvailable() {
    return AndroidUtil.isPackageInstalled(getContext(), "jp.naver.line.android");
  }

  @Override
  public void login(LoginPlatform.LoginCallback<LineLoginResult> callback) {
    super.login(callback);

    ProxyLoginBuilder builder = new ProxyLoginBuilder(getContext());
    builder.setPlatform(PlatformFactory.Platform.LINE);
    getContext().startActivity(builder.build());
  }
}

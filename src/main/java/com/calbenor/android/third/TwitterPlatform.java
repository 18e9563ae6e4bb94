/*
 * Twitter login option, available only when the Twitter app package is installed. Its login starts
 * the proxy activity with platform TWITTER, and its result type is u. initSdk passes the
 * application context to m.a. uploadTweet takes a value from q.a().f().b() and puts its a() result
 * in EXTRA_USER_TOKEN. It then starts TweetUploadService with text built from the AuthData secret,
 * a space, and then the token.
 */
package com.calbenor.android.third;

import android.content.Context;
import android.content.Intent;

import com.calbenor.base.app.AppContext;
import com.calbenor.android.third.proxy.ProxyLoginBuilder;
import com.calbenor.base.util.AndroidUtil;
import com.twitter.sdk.android.core.m;
import com.twitter.sdk.android.core.q;
import com.twitter.sdk.android.core.u;
import com.twitter.sdk.android.tweetcomposer.TweetUploadService;

public class TwitterPlatform extends LoginPlatform<u> {

  public static void initSdk() {
    m.a(AppContext.getAppContext());
  }

  TwitterPlatform(Context context) {
    super(context);
  }

  @Override
  public boolean isAvailable() {
    return AndroidUtil.isPackageInstalled(getContext(), "com.twitter.android");
  }

  @Override
  public void login(LoginCallback<u> callback) {
    super.login(callback);

    ProxyLoginBuilder builder = new ProxyLoginBuilder(getContext());
    builder.setPlatform(PlatformFactory.Platform.TWITTER);
    getContext().startActivity(builder.build());
  }

  /**
   * Posts a tweet through the SDK's upload service using the active session.
   */
  public void uploadTweet(AuthData data) {
    u session = q.a().f().b();
    final Intent intent = new Intent(getContext(), TweetUploadService.class);
    intent.putExtra("EXTRA_USER_TOKEN", session.a());
    intent.putExtra("EXTRA_TWEET_TEXT", data.getSecret() + " " + data.getToken());
    getContext().startService(intent);
  }
}

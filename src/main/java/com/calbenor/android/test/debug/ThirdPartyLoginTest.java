/*
 * Manual triggers for third-party sign-in and sharing. Each method asks PlatformFactory for one
 * platform using the application context, casts the result to its concrete class and starts that
 * platform's flow. The login callbacks take no action on success, cancel or failure.
 */
package com.calbenor.android.test.debug;

import com.linecorp.linesdk.auth.LineLoginResult;
import com.calbenor.android.third.FacebookPlatform;
import com.calbenor.android.third.GooglePlatform;
import com.calbenor.android.third.Instagram.InstagramLoginResult;
import com.calbenor.android.third.InstagramPlatform;
import com.calbenor.android.third.LinePlatform;
import com.calbenor.android.third.LoginPlatform;
import com.calbenor.android.third.PlatformFactory;
import com.calbenor.android.third.TwitterPlatform;
import com.calbenor.android.third.google.GoogleLoginResult;
import com.calbenor.base.app.AppContext;

public class ThirdPartyLoginTest {

    public static void loginFacebook() {
        // The cast assumes the factory returns a FacebookPlatform for FACEBOOK; any other type
        // would throw ClassCastException here.
        FacebookPlatform platform = (FacebookPlatform) PlatformFactory.create(PlatformFactory.Platform.FACEBOOK, AppContext.getAppContext());
        // The callback is typed by the Facebook SDK's own LoginResult, which is written fully
        // qualified.
        platform.login(new LoginPlatform.LoginCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public static void loginGoogle() {
        // Google results arrive as GoogleLoginResult, this codebase's wrapper type, rather than an
        // SDK class.
        GooglePlatform platform = (GooglePlatform) PlatformFactory.create(PlatformFactory.Platform.GOOGLE, AppContext.getAppContext());
        platform.login(new LoginPlatform.LoginCallback<GoogleLoginResult>() {
            @Override
            public void onSuccess(GoogleLoginResult result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public static void shareToTwitter() {
        // Fixed token and secret strings are put into AuthData and handed to uploadTweet; no
        // callback is passed, so this method reports nothing back.
        TwitterPlatform platform = (TwitterPlatform) PlatformFactory.create(PlatformFactory.Platform.TWITTER, AppContext.getAppContext());
        LoginPlatform.AuthData data = new LoginPlatform.AuthData();
        data.setSecret("http://baidu.com");
        data.setToken("hello there!");
        platform.uploadTweet(data);
    }

    public static void loginInstagram() {
        // Same pattern as the others: the cast is to InstagramPlatform, and the callback gets
        // InstagramLoginResult.
        InstagramPlatform platform = (InstagramPlatform) PlatformFactory.create(PlatformFactory.Platform.INSTAGRAM, AppContext.getAppContext());
        platform.login(new LoginPlatform.LoginCallback<InstagramLoginResult>() {
            @Override
            public void onSuccess(InstagramLoginResult result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public static void loginLine() {
        LinePlatform platform = (LinePlatform) PlatformFactory.create(PlatformFactory.Platform.LINE, AppContext.getAppContext());
        // LINE results come back as the LINE SDK's LineLoginResult.
        platform.login(new LoginPlatform.LoginCallback<LineLoginResult>() {
            @Override
            public void onSuccess(LineLoginResult result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}

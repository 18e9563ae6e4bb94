/*
 * Caches the push token in AppSettings. getToken returns the cached value, or
 * FirebaseInstanceId.a().e() when the cache is null or empty, without storing that fallback.
 */
package com.calbenor.android.core.push.internal.util;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calbenor.base.app.AppSettings;

/**
 * token缓存
 */
public class PushTokenHelper {

    public static void log(String token) {
        AppSettings.setGcmToken(token);
    }

    public static String getToken() {
        String token = AppSettings.getGcmToken();
        if (TextUtils.isEmpty(token)) {
            token = FirebaseInstanceId.a().e();
        }
        return token;
    }

}

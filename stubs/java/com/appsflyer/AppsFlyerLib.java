// Stand-in for the AppsFlyer attribution SDK (a registry serves it, com.appsflyer:af-android-sdk, but no version with the internal classes h and j that the code calls): tracking is limited, events are taken and sent nowhere.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public abstract class AppsFlyerLib {
    public static AppsFlyerLib getInstance() {
        return j.c();
    }

    /**
     * Drops the event; the AppsFlyer SDK records and sends it.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}

/*
 * Handles the broadcast sent after the user picks a target in the system chooser: it drops intents
 * with no chosen component or an empty package name, throttles repeats, and then reads the share
 * extras.
 */
package com.calbenor.android.manager.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ShareMoreBroadcast extends BroadcastReceiver {
    /**
     * Static, so the 100 ms window spans every receiver instance; starting at 0 lets the first
     * broadcast through.
     */
    private static long lastBroadcastTime = 0L;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        ComponentName componentName = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        if (componentName == null) {
            return;
        }
        String pkgName =  componentName.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        // Ignore repeated broadcasts arriving within 100 ms
        if (nowTime  - lastBroadcastTime < 100) {
            return;
        }

        // Stamped only after every check passes, so dropped broadcasts never push the window
        // forward.
        lastBroadcastTime = System.currentTimeMillis();

        String recoId =  intent.getStringExtra("recoId");
        String videoId = intent.getStringExtra("videoId");
        String playId = intent.getStringExtra("playId");
        String cdata = intent.getStringExtra("cdata");
    }
}

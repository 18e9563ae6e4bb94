/*
 * Passes friend-add log requests on, at most one per cooldown window. An intent is handled only if
 * it is non-null, carries the FRIEND action, and at least 60 * 1000 units of
 * TimeUtils.elapsedRealtime have passed since the last send. A handled intent stores its source
 * extra in AppSettings and rebroadcasts it to PushDeleteReceiver with the sendlog action.
 */
package com.calbenor.android.core.push.service;

import android.app.IntentService;
import android.content.Intent;

import com.calbenor.android.core.push.receiver.PushDeleteReceiver;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.TimeUtils;

/**
 * 此服务用于发送好友添加统计，每分钟最多发送一次
 */
public class MGFriendService extends IntentService {
    /**
     * Static, so all instances in the process share the last send time.
     */
    private static long lastSendTime = 0;

    public MGFriendService() {
        super("MGFriendService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && isCooldownPassed() && "com.calbenor.android.intent.action.FRIEND".equals(intent.getAction())) {
            String source = intent.getStringExtra("source");
            sendFriendLog(source);
            // Only a send resets the window, so requests that arrive during it are dropped rather
            // than deferred.
            lastSendTime = TimeUtils.elapsedRealtime();
        }
    }

    private void sendFriendLog(String source){
        AppSettings.setFriendSource(source);
        Intent sendLogIntent = new Intent(getApplicationContext(),PushDeleteReceiver.class);
        sendLogIntent.setAction("com.calbenor.android.friend.action.sendlog");
        sendLogIntent.putExtra("source", source);
        sendBroadcast(sendLogIntent);
    }

    private boolean isCooldownPassed() {
        return TimeUtils.elapsedRealtime() - lastSendTime >= 60 * 1000;
    }

}

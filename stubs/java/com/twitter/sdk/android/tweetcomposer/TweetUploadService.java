// Stand-in for Twitter Kit's tweet upload service (not served by any registry): with no Twitter service to post to, it broadcasts that the tweet it was given was not posted.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TweetUploadService extends Service {
    public static final String ACTION_NOT_POSTED = "com.twitter.sdk.android.tweetcomposer.NOT_POSTED";
    public static final String EXTRA_TWEET_TEXT = "EXTRA_TWEET_TEXT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Twitter Kit posts the tweet and broadcasts success or failure; here NOT_POSTED is
            // broadcast instead.
            Intent result = new Intent(ACTION_NOT_POSTED);
            result.setPackage(getPackageName());
            result.putExtra(EXTRA_TWEET_TEXT, intent.getStringExtra(EXTRA_TWEET_TEXT));
            sendBroadcast(result);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

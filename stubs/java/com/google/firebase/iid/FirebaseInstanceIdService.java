// Stand-in for the Firebase token-refresh service base class (not served by any registry at the app's version): a start intent carrying a "token" extra hands the new token in and calls a().
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public static final String EXTRA_TOKEN = "token";

    public void a() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TOKEN)) {
            FirebaseInstanceId.a().setToken(intent.getStringExtra(EXTRA_TOKEN));
            a();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

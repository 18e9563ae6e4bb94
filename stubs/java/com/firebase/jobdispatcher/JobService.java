// Stand-in for Firebase JobDispatcher's job service base class (not served by any registry): each start intent runs one job through a(q).
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean a(q job);

    public abstract boolean b(q job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stops even if a() returns true; JobDispatcher would await jobFinished.
        a(new q() {
        });
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

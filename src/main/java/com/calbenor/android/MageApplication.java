/*
 * Runs once per process, on the main thread, when Android creates the application and before it
 * creates any activity, service or receiver of the app. The calls in onCreate must keep their
 * order.
 */
package com.calbenor.android;

import android.app.Application;

import com.calbenor.android.base.task.launch.LaunchManager;
import com.calbenor.base.app.AppContext;

/**
 * The process entry: sets up the app context, then runs the launch tasks.
 */
public class MageApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        LaunchManager.getInstance().startInitTasks();
    }
}

package com.calbenor.android.base.task.launch;

import com.calbenor.android.base.startup.AppInitializer;
import com.calbenor.android.base.task.TaskScheduler;
import com.calbenor.android.third.LoginPlatform;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.ProcessUtil;

/**
 * Singleton that builds the startup schedule: startInitTasks at launch, runDeferredInit later on a
 * main-thread post.
 */
public class LaunchManager {
    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed object.
     */
    private static volatile LaunchManager instance;
    
    private LaunchManager() {
    }
    
    public static LaunchManager getInstance() {
        if (instance == null) {
            synchronized (LaunchManager.class) {
                if (instance == null) {
                    instance = new LaunchManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Stops the deferred batch from running twice; only read and written inside runDeferredInit.
     */
    private boolean initDone = false;
    
    // thread codes: 0 = main thread at start, 1 = main thread when idle, 2 = worker thread
    public void startInitTasks() {
        AppInitializer.initAll();
        LoginPlatform.onCancel();
        TaskScheduler taskScheduler = new TaskScheduler();
        taskScheduler
            .enqueue(LaunchType.ACTIVITY_LIFECYCLE, 0)
            .enqueue(LaunchType.RUNTIME_INIT, 0)
            .enqueue(LaunchType.PRELOADCLASS, 2)
            .enqueue(LaunchType.ONLINE_CONFIG_INIT, 2)
            .enqueue(LaunchType.LANGUAGE_INIT, 2)
            .enqueue(LaunchType.UTDID_INIT, 2)
            .enqueue(LaunchType.USERMANAGER_INIT, 2);
        
        // Tasks below run only in the main process; other processes get only the shared batch
        // above.
        if (ProcessUtil.isMainProcess()) {
            taskScheduler
                .enqueue(LaunchType.NETSTATE_RECEIVER, 1)
                .enqueue(LaunchType.APOLLO_INIT, 1)
                .enqueue(LaunchType.UT_INIT, 0)
                .enqueue(LaunchType.APPSFLYER_INIT, 2)
                .enqueue(LaunchType.CRASHSDK_INIT, 2)
                .enqueue(LaunchType.FEEDAPI_INIT, 0)
                .enqueue(LaunchType.REDPOINT_INIT, 0)
                .enqueue(LaunchType.MISSION_INIT, 0)
                .enqueue(LaunchType.WALLET_INIT, 0)
                .enqueue(LaunchType.RECORD_SUPPORT_STATE_INIT, 2)
                .enqueue(LaunchType.ONLINE_CONFIG_UPDATE, 2)
                .enqueue(LaunchType.NIER_INIT, 2)
            ;
        }
        // Sync tasks from both chains run here in this order: ACTIVITY_LIFECYCLE, RUNTIME_INIT,
        // UT_INIT, FEEDAPI_INIT, REDPOINT_INIT, MISSION_INIT, WALLET_INIT.
        taskScheduler.start();

    }
    
    public void postDeferredInit() {
        AppContext.postToMain(() -> runDeferredInit());
    }
    
    private void runDeferredInit() {
        // Repeated postDeferredInit calls are absorbed here; only the first posted run enqueues
        // the batch.
        if (initDone) {
            return;
        }
        initDone = true;
        TaskScheduler taskScheduler = new TaskScheduler();
        taskScheduler.enqueue(LaunchType.PUSHROUTER_INIT, 1)
            .enqueue(LaunchType.SHORTCUT_INSTALL, 2)
            .enqueue(LaunchType.CLEAN_APP_BADGE, 2)
            .enqueue(LaunchType.REPORT_CRASH, 2)
            .enqueue(LaunchType.APOLLO_INIT_2, 2)
            .enqueue(LaunchType.APPLIST_UPLOAD, 2)
            .enqueue(LaunchType.FILTER_INIT, 2)
            .enqueue(LaunchType.MISSION_POSTINIT, 2);
        taskScheduler.start();
    }
    
}

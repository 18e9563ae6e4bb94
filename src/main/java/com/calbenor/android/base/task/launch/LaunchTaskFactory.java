package com.calbenor.android.base.task.launch;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.UCMobile.Apollo.Apollo;
import com.ali.android.record.controller.module.data.FilterLoader;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.VideoTypeUtil;
import com.analytics.tracker.UserTracker;
import com.appsflyer.j;
import com.garbeto.media.nier.NierConfig;
import com.calbenor.android.base.task.LaunchTask;
import com.calbenor.android.core.badge.BadgeManager;
import com.calbenor.android.core.manager.ActivityTracker;
import com.calbenor.android.core.manager.CrashReporter;
import com.calbenor.android.core.manager.NoopHelper;
import com.calbenor.android.core.manager.ShortcutHelper;
import com.calbenor.android.core.manager.UserManagerImpl;
import com.calbenor.android.core.push.PushManager;
import com.calbenor.android.core.redpoint.RedPointManager;
import com.calbenor.android.manager.analytics.AppsFlyerTracker;
import com.calbenor.android.player.init.PlayerInitializer;
import com.calbenor.android.ui.activity.MainActivity;
import com.calbenor.android.ui.mainframe.follow.FollowFragment;
import com.calbenor.android.ui.mainframe.follow.PopularFeedFragment;
import com.calbenor.android.ui.mainframe.home.MainFrameController;
import com.calbenor.android.ui.ugc.feed.registry.FeedCardRegistry;
import com.calbenor.android.ui.widgets.TouchObservableLayout;
import com.calbenor.android.wallet.manager.WalletDialogManager;
import com.calbenor.android.wallet.mission.sync.MissionManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.DeviceIdManager;
import com.calbenor.base.app.PrefsStore;
import com.calbenor.base.app.UtdidHelper;
import com.calbenor.base.language.LanguageManager;
import com.calbenor.base.language.widget.TextView;
import com.calbenor.base.manager.InstalledAppCollector;
import com.calbenor.base.manager.ShowLimiter;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.net.detect.NetStateChangeReceiver;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.thread.HandlerScheduler;
import com.calbenor.base.widget.ImageLottieView;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;
import com.calbenor.base.widget.swipeback.SwipeBackManager;
import com.calbenor.base.widget.tab.Tab;

/**
 * Maps each LaunchType to a LaunchTask named by the constant's name().
 */
public class LaunchTaskFactory {

    public static LaunchTask createTask(LaunchType type) {
        LaunchTask task = null;
        // LIFECYCLE_REGISTER, RECORDBRIDGE_INIT and THIRD_PLATFORM_INIT have no case, so
        // createTask returns null for them and they must not be enqueued.
        switch (type) {
            case RUNTIME_INIT:
                task = new LaunchTask(type.name(), PrefsStore::init);
                break;
            case LANGUAGE_INIT:
                task = new LaunchTask(type.name(), () -> initLanguage());
                break;
            case USERMANAGER_INIT:
                task = new LaunchTask(type.name(), UserManagerImpl::initialize);
                break;
            case UTDID_INIT:
                task = new LaunchTask(type.name(), () -> initUtdid());
                break;
            case PUSHROUTER_INIT:
                task = new LaunchTask(type.name(), PushManager::init);
                break;
            case NETSTATE_RECEIVER:
                task = new LaunchTask(type.name(), NetStateChangeReceiver::register);
                break;
            case APOLLO_INIT:
                task = new LaunchTask(type.name(), () -> initApollo());
                break;
            case CRASHSDK_INIT:
                task = new LaunchTask(type.name(), () -> initCrashSdk());
                break;
            case FEEDAPI_INIT:
                task = new LaunchTask(type.name(), FeedCardRegistry::registerFeedItems);
                break;
            case ONLINE_CONFIG_INIT:
                // OnlineConfig reads its stored config on first use, so any read loads it here.
                task = new LaunchTask(type.name(), OnlineConfig::isPreload);
                break;
            case ONLINE_CONFIG_UPDATE:
                task = new LaunchTask(type.name(), OnlineConfig::refresh);
                break;
            case SHORTCUT_INSTALL:
                task = new LaunchTask(type.name(), ShortcutHelper::createLauncherShortcut);
                break;
            case PRELOADCLASS:
                task = new LaunchTask(type.name(), () -> preloadClasses());
                break;
            case UT_INIT:
                task = new LaunchTask(type.name(), () -> initUt());
                break;
            case APPSFLYER_INIT:
                task = new LaunchTask(type.name(), () -> initAppsFlyer());
                break;
            case ACTIVITY_LIFECYCLE:
                task = new LaunchTask(type.name(), () -> registerLifecycleCallbacks());
                break;
            case APOLLO_INIT_2:
                task = new LaunchTask(type.name(), PlayerInitializer::init);
                break;
            case CLEAN_APP_BADGE:
                task = new LaunchTask(type.name(), BadgeManager::clearBadge);
                break;
            case REPORT_CRASH:
                task = new LaunchTask(type.name(), () -> reportCrash());
                break;
            case REDPOINT_INIT:
                task = new LaunchTask(type.name(), () -> initRedPoint());
                break;
            case RECORD_SUPPORT_STATE_INIT:
                task = new LaunchTask(type.name(), VideoTypeUtil::initEncoder);
                break;
            case NIER_INIT:
                task = new LaunchTask(type.name(), () -> initNier());
                break;
            case APPLIST_UPLOAD:
                task = new LaunchTask(type.name(), InstalledAppCollector::collect);
                break;
            case WALLET_INIT:
                task = new LaunchTask(type.name(), WalletDialogManager::init);
                break;
            case FILTER_INIT:
                task = new LaunchTask(type.name(), FilterLoader::clearLookupFiles);
                break;
            case MISSION_INIT:
                task = new LaunchTask(type.name(), () -> initMission());
                break;
            case MISSION_POSTINIT:
                task = new LaunchTask(type.name(), () -> postInitMission());
                break;
        }
        return task;
    }

    private static void initRedPoint() {
        RedPointManager.start();
    }

    private static void initMission() {
        MissionManager.init();
    }

    private static void postInitMission() {
        MissionManager.reset();
    }


    private static void registerLifecycleCallbacks() {
        // The cast requires AppContext to hold the Application object; any other Context throws
        // ClassCastException.
        Application application = (Application) AppContext.getAppContext();
        // Both listeners only see activity events from this point on.
        application.registerActivityLifecycleCallbacks(SwipeBackManager.getInstance());
        application.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
    }
    
    private static void initUt() {
        // Enqueued as a sync task in the main process only, so this runs on the thread that calls
        // start().
        UserTracker.getInstance().init((Application) AppContext.getAppContext());
        NoopHelper.init();
    }
    
    private static void initApollo() {
        Apollo.setLoadLibraryFromAppLibPath(true);
        Apollo.updateAppLibPath(AppContext.getAppContext());
    }
    
    private static void initCrashSdk() {
        CrashReporter.getInstance().initNative();
        CrashReporter.getInstance().uploadLogs();
    }
    
    /**
     * Runs on a worker thread, concurrently with the other async startup tasks; its five steps
     * keep this order.
     */
    private static void initUtdid() {
        AppContext.loadDebugSettings();
        UtdidHelper.initUtdid();
        PrefsStore.initEnvironment();
        ShowLimiter.disableIfExceeded();
        DeviceIdManager.init();
    }
    
    private static void initAppsFlyer() {
        
        j.c().a(
            "YOUR_APPSFLYER_DEV_KEY",
            new AppsFlyerTracker(), AppContext.getAppContext()
        );
        AppsFlyerTracker.reportGoogleAdId();
        // The start call comes after the tracker is registered with the key and the ad id is
        // reported.
        j.c().a((Application) AppContext.getAppContext());
    }
    
    private static void initLanguage() {
        // The saved user choice is passed in; LanguageManager may settle on a different code.
        String languageUserConfig = AppSettings.getLanguageUser();
        LanguageManager.getInstance().initLanguage(languageUserConfig);
        String currentLanguage = LanguageManager.getInstance().getCurrentCode();
        
        // The saved value is rewritten when either code is empty or they differ, e.g. saved "fr"
        // resolved to "en" saves "en".
        if (CollectionUtils.isEmpty(languageUserConfig)
            || CollectionUtils.isEmpty(currentLanguage)
            || !languageUserConfig.equals(currentLanguage)) {
            // getCurrentCode is read again here, so the saved value is whatever LanguageManager
            // reports at this moment.
            AppSettings.setLanguageUser(LanguageManager.getInstance().getCurrentCode());
        }
    }
    
    private static void reportCrash() {
        CrashReporter.getInstance().reportCrashStats();
    }
    
    /**
     * Constructs common views, fragments and controllers so their classes are loaded ahead of the
     * UI; every instance is discarded.
     */
    private static void preloadClasses() {
        // 需要特殊线程 handler 的任务
        HandlerScheduler.getInstance().post(() -> {
            View v = new TouchObservableLayout(AppContext.getAppContext());
            v = new ImageLottieView(AppContext.getAppContext());
            Tab tab = new Tab(AppContext.getAppContext());

            MainActivity mainActivity = new MainActivity();
            FollowFragment followFragment = new FollowFragment();
            PopularFeedFragment popularFeedFragment = new PopularFeedFragment();

        });

        // 不需要特殊线程的
        RecyclerView recyclerView = new RecyclerView(AppContext.getAppContext());
        ViewPager viewPager = new ViewPager(AppContext.getAppContext());
        LinearLayout linearLayout = new LinearLayout(AppContext.getAppContext());
        RelativeLayout relativeLayout = new RelativeLayout(AppContext.getAppContext());
        SmartRefreshLayout smartRefreshLayout = new SmartRefreshLayout(AppContext.getAppContext());
        Tab bottomTab = new Tab(AppContext.getAppContext());
        // Only construction matters here, so null is passed and the controller is never used.
        MainFrameController mainFrameController = new MainFrameController(null);
        DrawerLayout drawerLayout = new DrawerLayout(AppContext.getAppContext());

        TextView textView = new TextView(AppContext.getAppContext());

    }

    private static void initNier() {
        // Nier is configured before init() and starts with its enabled flag off.
        NierConfig.setPathProvider(StoragePaths::newVideoTempPath);
        NierConfig.setEnabled(false);
        NierConfig.init(AppContext.getAppContext());
    }
}

/*
 * Picks at most one badge updater per process from the device manufacturer and the package of the
 * default home activity, and caches it. The manufacturer selects a candidate class, which is kept
 * only if its matchesLauncher accepts the home package, after which the factory calls initialize
 * once. The result is null when nothing matches.
 */
package com.calbenor.android.core.badge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.HashMap;

class BadgeUpdaterFactory {
    static final String LAUNCHER_PACKAGE_NEXUS = "com.google.android.apps.nexuslauncher";
    static final String LAUNCHER_PACKAGE_SAMSUMG_HOME = "com.sec.android.app.launcher";
    static final String LAUNCHER_PACKAGE_SAMSUMG_EYOU_HOME = "com.sec.android.app.twlauncher";
    static final String LAUNCHER_PACKAGE_HUAWEI = "com.huawei.android.launcher";
    /**
     * Volatile so that the double-checked lock in getUpdater hands a fully initialized updater to
     * other threads.
     */
    private static volatile BadgeUpdater cachedUpdater = null;

    static BadgeUpdater getUpdater(Context context) {
        if (cachedUpdater == null) {
            synchronized (BadgeUpdaterFactory.class) {
                if (cachedUpdater == null) {
                    BadgeUpdater updater = null;
                    HashMap<String, Object> parameters = new HashMap<>();
                    parameters.put("launcher", getHomeLauncherPackage(context));
                    switch (Build.MANUFACTURER.toLowerCase()) {
                        case "samsung":
                            updater = new SamsungBadgeUpdater(context);
                            break;
                        case "huawei":
                            updater = new HuaweiBadgeUpdater(context);
                            break;
                        case "xiaomi":
                            updater = new XiaomiBadgeUpdater(context);
                            break;
                        case "google":
                            updater = new NexusBadgeUpdater(context);
                            break;
                        default:
                            break;
                    }
                    // A null result is not cached, so each later call repeats the detection; for
                    // example, a listed manufacturer with a different home app yields null every
                    // time.
                    if (updater != null && updater.matchesLauncher(parameters)) {
                        updater.initialize();
                        cachedUpdater = updater;
                    }
                }
            }
        }
        return cachedUpdater;
    }

    private static String getHomeLauncherPackage(Context context) {

        Intent homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Returns an empty string when no home activity resolves, which every updater rejects.
        return resolveInfo != null ? resolveInfo.activityInfo.packageName : "";
    }
}

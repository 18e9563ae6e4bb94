/*
 * Writes the badge by broadcasting BADGE_COUNT_UPDATE with the count, the package and the launch
 * activity class, only on API 26 or later. The updater is accepted only for the
 * LAUNCHER_PACKAGE_NEXUS home package.
 */
package com.calbenor.android.core.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calbenor.base.util.CollectionUtils;

import java.util.HashMap;

public class NexusBadgeUpdater implements BadgeUpdater {
    private Context context;
    NexusBadgeUpdater(Context context) {
        this.context = context;
    }

    @Override
    public boolean matchesLauncher(HashMap<String, Object> hashMap) {
        String launcher = (String)hashMap.get("launcher");
        return !CollectionUtils.isEmpty(launcher) && launcher.trim().equalsIgnoreCase(BadgeUpdaterFactory.LAUNCHER_PACKAGE_NEXUS);
    }

    @Override
    public void initialize() {

    }

    @Override
    public boolean setBadgeCount(int count) {
        // Below API 26, or when the app has no launch activity, nothing is sent and false is
        // returned.
        if (Build.VERSION.SDK_INT >= 26) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null && launchIntent.getComponent() != null) {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", count);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                ComponentName componentName = launchIntent.getComponent();
                String className = componentName.getClassName();
                intent.putExtra("badge_count_class_name", className);
                // Returning true means only that the broadcast was sent, not that a receiver
                // handled it.
                context.sendBroadcast(intent);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean reset() {
        // Reset is a write of zero, so it is subject to the same API and launch-activity checks.
        return setBadgeCount(0);
    }
}

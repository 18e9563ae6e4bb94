/*
 * Writes the badge through the home launcher's content provider, calling its change_badge method
 * with the package, the launch activity class and the count.
 */
package com.calbenor.android.core.badge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calbenor.base.util.CollectionUtils;

import java.util.HashMap;

public class HuaweiBadgeUpdater implements BadgeUpdater {

    private Context context;

    HuaweiBadgeUpdater(Context context) {
        this.context = context;
    }

    @Override
    public boolean matchesLauncher(HashMap<String, Object> hashMap) {
        String launcher = (String) hashMap.get("launcher");
        // Accepts only a non-empty package equal, after trimming and ignoring case, to
        // LAUNCHER_PACKAGE_HUAWEI.
        return !CollectionUtils.isEmpty(launcher) && launcher.trim().equalsIgnoreCase(BadgeUpdaterFactory.LAUNCHER_PACKAGE_HUAWEI);
    }

    @Override
    public void initialize() {
    }

    @Override
    public boolean setBadgeCount(int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch activity there is no class to report, so nothing is sent and false is
        // returned.
        if(launchIntent != null && launchIntent.getComponent() != null){
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            bundle.putString("class", launchIntent.getComponent().getClassName());
            bundle.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
            return true;
        }
        return false;
    }

    @Override
    public boolean reset() {
        // Returns true whatever setBadgeCount reported.
        setBadgeCount(0);
        return true;
    }
}

/*
 * Adds a home-screen launcher shortcut once by sending the legacy INSTALL_SHORTCUT broadcast,
 * which points at the splash activity with the app name and an icon. A timestamp mark kept in
 * AppSettings records the first attempt, and any later call sees the non-empty mark and returns.
 */
package com.calbenor.android.core.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calbenor.android.R;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;

public class ShortcutHelper {
    public static void createLauncherShortcut() {
        String mark = AppSettings.getAppShortcutMark();
        if (TextUtils.isEmpty(mark)) {
            // save mark
            AppSettings.setAppShortcutMark(String.valueOf(System.currentTimeMillis()));

            try {
                Context context = AppContext.getAppContext();
                Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher_background);
                // The target activity is named by class string and package, and a MAIN/LAUNCHER
                // intent is built so the shortcut opens the app like its launcher icon.
                ComponentName caller = new ComponentName(context.getPackageName(), "com.calbenor.android.ui.activity.SplashActivity");
                Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(caller);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                //no duplicate
                shortcut.putExtra("duplicate", false);

                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(R.string.app_name));
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                context.sendBroadcast(shortcut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

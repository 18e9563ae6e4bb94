/*
 * Chooses a status bar helper by API level: Lollipop and up passes the light flag on, KitKat
 * ignores it, and older versions do nothing.
 */
package com.calbenor.android.wallet.mission.statusbar;

import android.app.Activity;
import android.os.Build;

public class StatusBarHelper {

    /**
     * 设置状态栏字体图标颜色
     *
     * @param activity 当前activity
     * @param light    是否为浅色
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarLollipop.setLightStatusBar(activity, light);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarKitKat.setStatusBar(activity);
        }
    }


}

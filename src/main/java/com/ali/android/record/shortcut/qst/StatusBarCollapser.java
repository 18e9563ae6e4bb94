/*
 * Collapses the notification shade by calling a method through reflection on the "statusbar"
 * system service.
 */
package com.ali.android.record.shortcut.qst;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

class StatusBarCollapser {

    /**
     * Helper method to collapse the notification drawer (status bar).
     */
    static void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            if (statusBarService != null) {
                Method collapse;
                // API 16 and below expose collapse(), later levels collapsePanels(), so the method
                // name is chosen by SDK level.
                if (Build.VERSION.SDK_INT <= 16) {
                    collapse = statusBarService.getClass().getMethod("collapse");
                } else {
                    collapse = statusBarService.getClass().getMethod("collapsePanels");
                }
                collapse.invoke(statusBarService);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

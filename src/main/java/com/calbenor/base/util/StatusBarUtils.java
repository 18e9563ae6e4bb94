/*
 * Status bar helpers that switch to dark icons and read the bar height from the system dimension.
 */
package com.calbenor.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class StatusBarUtils {

    /**
     * Dark status bar icons and text, for a light screen; from Android 6.0 on.
     */
    public static void setStatusBarDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null) {
            View decor = activity.getWindow().getDecorView();
            // OR-ing keeps the flags already set on the decor view.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the dimension was not found, so 0 is returned instead of a size.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

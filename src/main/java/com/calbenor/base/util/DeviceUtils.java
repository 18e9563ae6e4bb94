/*
 * Device helpers for the API level check, the visible window top, total RAM from ActivityManager,
 * and a 500 ms click throttle shared with ClickUtils through one static timestamp.
 */
package com.calbenor.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;

import com.calbenor.base.app.AppContext;

public class DeviceUtils {

    // The record module's click throttle keeps its own clock, apart from ViewUtils' debounce.
    private static long lastClickTime;

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Top of the window's visible frame, i.e. the status bar height when it shows; 0 without an
     * activity.
     */
    public static int getVisibleTop(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * Total RAM in bytes.
     */
    public static long getTotalMemory() {
        ActivityManager am = (ActivityManager) AppContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    public static boolean isThrottled() {
        long now = System.currentTimeMillis();
        // Throttled clicks do not move the timestamp: with clicks at T, T+300 and T+600 ms, the
        // second is throttled and the third passes, since 600 >= 500.
        boolean throttled = now - lastClickTime < 500L;
        if (!throttled) {
            lastClickTime = now;
        }
        return throttled;
    }

    public static boolean isFastClick() {
        return isThrottled();
    }
}

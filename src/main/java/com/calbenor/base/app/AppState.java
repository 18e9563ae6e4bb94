package com.calbenor.base.app;

import android.app.ActivityManager;
import android.content.Context;

public class AppState {

    /**
     * Lite mode holds on devices the system reports as low on RAM; decorative images are left out.
     */
    public static boolean isLiteMode() {
        ActivityManager am = (ActivityManager) AppContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}

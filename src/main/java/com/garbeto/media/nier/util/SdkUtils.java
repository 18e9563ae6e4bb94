/*
 * Compares the device's running API level with a given level, with a shortcut for Lollipop.
 */
package com.garbeto.media.nier.util;

import android.os.Build;

public class SdkUtils {

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isLollipop() {
        return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

}

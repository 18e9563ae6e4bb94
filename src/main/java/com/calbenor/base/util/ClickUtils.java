/*
 * Forwards to DeviceUtils.isThrottled, sharing its 500 ms click clock.
 */
package com.calbenor.base.util;

public class ClickUtils {

    public static boolean isThrottled() {
        return DeviceUtils.isThrottled();
    }
}

/*
 * Returns Build.FINGERPRINT unchanged; every device running the same build reports the same
 * string.
 */
package com.calbenor.base.manager;

import android.os.Build;

/**
 * The build fingerprint of the device, sent with the home feed request of a new user.
 */
public class SettingFingerprint {

    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }
}

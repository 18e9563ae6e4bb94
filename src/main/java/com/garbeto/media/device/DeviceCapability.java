/*
 * Both answers come only from the API level, with no codec probing, so they are fixed for a given
 * device release.
 */
package com.garbeto.media.device;

import android.os.Build;

/**
 * Audio decoding quirks of the device.
 */
public class DeviceCapability {
    /**
     * Whether the AAC decoder takes ADTS framing (KEY_IS_ADTS, API 16+).
     */
    public static boolean isAdtsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Before API 18 MediaMuxer cannot take the source audio as is, so it is re-encoded.
     */
    public static boolean forceAudioReencode() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}

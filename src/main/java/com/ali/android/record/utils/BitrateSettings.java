/*
 * Stores one int preference that picks the recording bitrate: 1 turns high bitrate on, any other
 * non-zero value turns it off, and 0 (unset) falls back to a memory check.
 */
package com.ali.android.record.utils;

import com.calbenor.base.util.DeviceUtils;
import com.calbenor.base.util.SpUtil;

/** 录制码率参数设置 */

public class BitrateSettings {

    private static boolean hasEnoughStorage() {
        // The long literal keeps 2 × 1024³ = 2,147,483,648 from overflowing int, and the
        // comparison is strictly greater.
        return DeviceUtils.getTotalMemory() > 2L * 1024 * 1024 * 1024;
    }

    public static boolean isHighBitrateEnabled() {

        int bitrate = SpUtil.getInt("bitrate_setting", 0);

        if (bitrate == 0) {
            // 未设置时,内存大于2G则使用高码率
            return hasEnoughStorage();
        } else {
            return bitrate == 1;
        }
    }

    public static void setBitrateSetting(int bitrate) {
        SpUtil.putInt("bitrate_setting", bitrate);
    }
}

/*
 * Keeps a counter and an enabled flag in SpUtil. recordShown adds one while the flag is set;
 * disableIfExceeded clears it once the count is 20 or more. Nothing here ever sets the flag back
 * to true.
 */
package com.calbenor.base.manager;

import com.calbenor.base.util.SpUtil;

/**
 * Counts the feed items a user opens. The user counts as new until, at a launch, the count has
 * reached LIMIT; from then on canShow stays false.
 */
public class ShowLimiter {
    static final int LIMIT = 20;
    private static final String KEY_COUNT = "show_limiter_count";
    private static final String KEY_ENABLED = "show_limiter_enabled";

    public static boolean canShow() {
        return SpUtil.getBoolean(KEY_ENABLED, Boolean.TRUE);
    }

    public static boolean getEnabledState() {
        return canShow();
    }

    public static void recordShown(String id) {
        if (canShow()) {
            // The id is not used, so opening the same item twice counts twice.
            SpUtil.putInt(KEY_COUNT, SpUtil.getInt(KEY_COUNT, 0) + 1);
        }
    }

    public static void disableIfExceeded() {
        if (canShow() && SpUtil.getInt(KEY_COUNT, 0) >= LIMIT) {
            SpUtil.putBoolean(KEY_ENABLED, Boolean.FALSE);
        }
    }
}

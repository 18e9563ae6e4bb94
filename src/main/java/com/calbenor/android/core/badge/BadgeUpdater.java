/*
 * Launcher-specific badge writer: checked with matchesLauncher, initialized once, then asked to
 * write counts.
 */
package com.calbenor.android.core.badge;

import java.util.HashMap;

public interface BadgeUpdater {
    boolean matchesLauncher(HashMap<String, Object> parameters);

    void initialize();

    boolean setBadgeCount(int count);

    boolean reset();
}

/*
 * Keeps the launcher icon badge and a stored count in step: each write goes to the updater picked
 * for the device, then the same value is saved in AppSettings. When no updater matches, every
 * method except the two getters does nothing. All errors are swallowed, and a write that throws
 * before saving leaves the stored count as it was.
 */
package com.calbenor.android.core.badge;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;

/**
 * 应用角标管理类，提供对图标角标的增删改查操作的支持
 */
public class BadgeManager {

    public static void increaseBadge() {
        BadgeUpdater updater = BadgeUpdaterFactory.getUpdater(AppContext.getAppContext());
        if (updater != null) {
            try {
                int count = AppSettings.getLauncherBadgerCount();
                // A stored -1 counts as zero, so for example -1 becomes 1 and 3 becomes 4.
                if (count == -1) {
                    count = 0;
                }
                count++;
                updater.setBadgeCount(count);
                AppSettings.setLauncherBadgerCount(count);
            } catch (Throwable e) {
            }
        }
    }

    public static void decreaseBadge() {
        BadgeUpdater updater = BadgeUpdaterFactory.getUpdater(AppContext.getAppContext());
        if (updater != null) {
            try {
                int count = AppSettings.getLauncherBadgerCount();
                count--;
                // Going below zero writes nothing: a stored 0 would give -1 and is left alone.
                if (count >= 0) {
                    updater.setBadgeCount(count);
                    AppSettings.setLauncherBadgerCount(count);
                }
            } catch (Throwable e) {
            }
        }
    }

    public static void clearBadge() {
        BadgeUpdater updater = BadgeUpdaterFactory.getUpdater(AppContext.getAppContext());
        if (updater != null) {
            try {
                updater.reset();
                // The stored count becomes zero whatever reset returned.
                AppSettings.setLauncherBadgerCount(0);
            } catch (Throwable e) {
            }
        }
    }

    public static void setBadgeCount(int count) {
        BadgeUpdater updater = BadgeUpdaterFactory.getUpdater(AppContext.getAppContext());
        if (updater != null) {
            try {
                updater.setBadgeCount(count);
                AppSettings.setLauncherBadgerCount(count);
                // Only this method records a badge time; increase, decrease and clear leave it
                // unchanged.
                AppSettings.setBadgeTime(System.currentTimeMillis());
            } catch (Throwable e) {
            }
        }
    }

    public static int getBadgeCount() {
        return AppSettings.getLauncherBadgerCount();
    }

    public static long getLastBadgeTime() {
        return AppSettings.getBadgeTime();
    }

}

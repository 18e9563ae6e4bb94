/*
 * Reacts to the app entering and leaving the foreground to keep badge alarms and restart analytics
 * in step. Each foreground transition is counted, and every one after the first reports a restart
 * launch event with the current badge and then clears the badge and its pending update broadcast.
 * On background, any pending badge update broadcast is replaced with a new delayed one. All state
 * is static, so every instance shares it.
 */
package com.calbenor.android.core.manager;

import android.app.Activity;

import com.calbenor.android.core.badge.BadgeManager;
import com.calbenor.android.core.badge.BroadcastAlarms;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.LaunchEvent;
import com.calbenor.base.analytics.manager.LogSender;
import com.calbenor.base.app.AppSettings;

import java.util.concurrent.atomic.AtomicBoolean;

public class ForegroundBadgeListener implements ActivityTracker.ActivityListener {
    /**
     * Starts true so that the first foreground after process start reports no restart;
     * setFirstLaunch can set it again.
     */
    private static AtomicBoolean firstLaunch = new AtomicBoolean(true);
    private static boolean foreground = false;
    private static int foregroundCount = 0;

    public static boolean isForeground(){
        return foreground;
    }

    private static void setForeground(boolean foreground){
        ForegroundBadgeListener.foreground = foreground;
    }

    public static void setFirstLaunch(boolean value){
        firstLaunch.set(value);
    }

    private static boolean consumeFirstLaunch(){
        return firstLaunch.getAndSet(false);
    }

    public static int getForegroundCount() {
        return foregroundCount;
    }

    @Override
    public void onForeground(Activity activity) {
        foregroundCount++;
        setForeground(true);
        // getAndSet lets only one foreground call see the first-launch flag as true.
        if (!consumeFirstLaunch()) {
            // The restart is reported before the badge is cleared, so the event carries the badge
            // as it was before the return.
            reportRestart();
            sendBadgeUpdate(activity);
        }
    }

    @Override
    public void onBackground(Activity activity) {
        setForeground(false);
        rescheduleBadgeUpdate(activity);
    }

    private void reportRestart() {
        // Read now, on the calling thread, because sendBadgeUpdate clears the badge right after;
        // example: 3 badges give is_red true, red_num 3 and the last badge time, while 0 gives
        // false, 0 and 0.
        final int badgeNum = BadgeManager.getBadgeCount();
        final long badgeTime = BadgeManager.getLastBadgeTime();
        LogSender.getInstance().post(() -> {
            final LaunchEvent launchEvent = new LaunchEvent();
            launchEvent.setType("restart");
            launchEvent.setReferPageRaw("user");
            launchEvent.addArg("is_red", badgeNum > 0 ? "true" : "false");
            launchEvent.addArg("red_num", String.valueOf(badgeNum));
            launchEvent.addArg("red_time", badgeNum > 0 ? String.valueOf(badgeTime) : "0");
            AnalyticsReporter.reportLaunch(launchEvent);
        });
    }

    private void rescheduleBadgeUpdate(Activity activity) {
        // Cancelling first leaves only one pending update broadcast. The delay is the badge update
        // delay when it is non-zero, otherwise 1800000L.
        BroadcastAlarms.cancelBroadcast(activity, "com.calbenor.android.badge.action.update");
        BroadcastAlarms.scheduleBroadcast(activity, "com.calbenor.android.badge.action.update", AppSettings.getBadgeUpdateDelay() != 0 ? AppSettings.getBadgeUpdateDelay() : 1800000L);
    }

    private void sendBadgeUpdate(Activity activity) {
        BroadcastAlarms.cancelBroadcast(activity, "com.calbenor.android.badge.action.update");
        BadgeManager.clearBadge();
    }
}

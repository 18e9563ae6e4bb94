/*
 * Reacts to three broadcast actions. A cancel passes the serialized "adapter" extra to
 * PushTracker.trackNoShow. A sendlog reports an analytics event carrying the "source" extra. A
 * badge update sets the launcher badge from the stored count and then reports a badge event. Other
 * actions do nothing, and any exception is printed and swallowed.
 */
package com.calbenor.android.core.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbenor.android.core.badge.BadgeManager;
import com.calbenor.android.core.push.IPushAdapter;
import com.calbenor.android.core.push.analytics.PushTracker;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.log.Logger;

/**
 * Handles notification cancel, friend log and badge update broadcasts.
 */
public class PushDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Putting the constant first keeps a null action from throwing.
            if ("com.calbenor.android.push.action.cancel".equals(intent.getAction())) {
                // An extra that is not an IPushAdapter throws ClassCastException, which lands in
                // the catch below.
                PushTracker.trackNoShow((IPushAdapter) intent.getSerializableExtra("adapter"));
            } else if ("com.calbenor.android.friend.action.sendlog".equals(intent.getAction())) {
                reportLogEvent(intent.getStringExtra("source"));
            } else if ("com.calbenor.android.badge.action.update".equals(intent.getAction())) {
                updateBadgeCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every argument but source is the fixed value "background", so these events differ only by
     * source.
     */
    private void reportLogEvent(String type) {
        TaskEvent event = new TaskEvent();
        event.addArg("category", "background");
        event.addArg("label", "background");
        event.addArg("option", "background");
        event.addArg("screen", "background");
        event.addArg("button_type", "background");
        event.addArg("source", type);
        AnalyticsReporter.reportEvent(event);
    }

    private void updateBadgeCount() {
        int count = AppSettings.getNoticePlusMsg();
        // Example: a stored -3 becomes 0, and a count of 0 skips setBadgeCount, leaving the badge
        // unchanged, while 5 sets it to 5.
        if (count < 0) {
            count = 0;
        }
        Logger.debug("badge", "update badge count:" + count);
        if (count > 0) {
            BadgeManager.setBadgeCount(count);
        }
        // Reported whatever the count, including when no badge was set.
        reportBadgeEvent();
    }
    private void reportBadgeEvent() {
        TaskEvent reportEvent = new TaskEvent();
        reportEvent.addArg("category", "badge");
        reportEvent.addArg("label", "badge");
        reportEvent.addArg("option", "badge");
        reportEvent.addArg("screen", "badge");
        reportEvent.addArg("button_type", "badge");
        // Send time in epoch milliseconds, as decimal text.
        reportEvent.addArg("red_desktop_time", String.valueOf(System.currentTimeMillis()));
        AnalyticsReporter.reportEvent(reportEvent);
    }

}

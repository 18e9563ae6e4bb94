package com.calbenor.android.core.badge;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class BroadcastAlarms {
    public static void scheduleBroadcast(Context context, String action, long delay) {
        // Cancelling first keeps at most one pending alarm per action, so a new call replaces the
        // earlier time.
        cancelBroadcast(context, action);
        Intent intent = new Intent();
        intent.setAction(action);
        // The package makes the broadcast reach the manifest receiver, and the immutable flag is
        // required from API 31.
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC does not wake the device; the delay is in milliseconds from now.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
        }
    }

    public static void cancelBroadcast(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // The package makes the broadcast reach the manifest receiver, and the immutable flag is
        // required from API 31.
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}

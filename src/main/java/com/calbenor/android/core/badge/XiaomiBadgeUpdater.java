/*
 * Shows a badge count by posting a notification whose hidden extraNotification object receives the
 * count through reflection on setMessageCount. initialize creates the notification channel on API
 * 26 and later and keeps its id. Every post then uses that channel, with the id's hash as the
 * notification id, so each count replaces the previous notification. The updater accepts only home
 * packages in its fixed list.
 */
package com.calbenor.android.core.badge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.calbenor.base.util.CollectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 小米手机图标角标更新器
 */

public class XiaomiBadgeUpdater implements BadgeUpdater {

    private Context context;
    /**
     * Default channel id, also used below API 26, where initialize creates no channel.
     */
    private String channelId = "mage";

    XiaomiBadgeUpdater(Context context) {
        this.context = context;
    }

    @Override
    public boolean matchesLauncher(HashMap<String, Object> hashMap) {
        String launcher = (String) hashMap.get("launcher");
        // The package is trimmed and lowercased before the lookup, so case differences still
        // match.
        return !CollectionUtils.isEmpty(launcher) && supportedLaunchers().contains(launcher.trim().toLowerCase());
    }

    @Override
    public void initialize() {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(mNotifyMgr != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = createChannel();
            mNotifyMgr.createNotificationChannel(channel);
            channelId = channel.getId();
        }
    }

    @Override
    public boolean setBadgeCount(int count) {
        showBadgeNotification(count);
        // Returns true even when showBadgeNotification caught a failure and posted nothing.
        return true;
    }

    @Override
    public boolean reset() {
        // Reset posts nothing and reports false, but BadgeManager.clearBadge still saves a count
        // of zero.
        return false;
    }

    private void showBadgeNotification(int count) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            try {
                final Notification notification = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .build();
                // If the field or method is absent, the exception is printed and no notification
                // is posted.
                Field field = notification.getClass().getDeclaredField("extraNotification");
                Object extraNotification = field.get(notification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", Integer.TYPE);
                method.invoke(extraNotification, count);
                // The launcher reads the count from the posted notification.
                mNotifyMgr.notify(channelId.hashCode(), notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private NotificationChannel createChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, "badgeChannel",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.setShowBadge(true);
        // setShowBadge lets the launcher show a badge for notifications on this channel.
        return notificationChannel;
    }

    private List<String> supportedLaunchers() {
        return Arrays.asList("com.miui.miuilite", "com.miui.home", "com.miui.miuihome", "com.miui.miuihome2", "com.miui.mihome", "com.miui.mihome2", "com.i.miui.launcher");
    }

}

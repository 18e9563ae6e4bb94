/*
 * Turns an admitted push into a system notification built from the adapter's title, info and
 * ticker. Its id, derived from the adapter id, names the notification and keys both pending
 * intents. A repeated push id therefore replaces the earlier notification and its intents.
 */
package com.calbenor.android.core.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.calbenor.android.ui.activity.DispatchActivity;
import com.calbenor.base.app.AppContext;

/**
 * Presents a push message once its queue lets it through: a notification that opens the push's
 * link through DispatchActivity, and reports a dismissal to PushDeleteReceiver.
 */
public class PushPresenter {
    private static final String CHANNEL_ID = "push";

    /**
     * @param message the push message
     * @param filter the filter that let the message through
     */
    public void show(PushMessage message, PushFilter filter) {
        IPushAdapter adapter = message.getAdapter();
        Context context = AppContext.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8.0, where every notification needs
            // one; creating an existing channel again does not duplicate it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // String.valueOf turns a null id into the text null, so all pushes without an id share one
        // notification slot.
        int id = String.valueOf(adapter.getId()).hashCode();
        Intent open = new Intent(context, DispatchActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (adapter.getUrl() != null) {
            open.setData(Uri.parse(adapter.getUrl()));
        }
        // Serializable lets the adapter travel as an extra to DispatchActivity and to the
        // dismissal broadcast.
        open.putExtra("adapter", adapter);
        Intent delete = new Intent("com.calbenor.android.push.action.cancel");
        delete.setPackage(context.getPackageName());
        delete.putExtra("adapter", adapter);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same request id;
        // FLAG_IMMUTABLE is required on Android 12 and later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(adapter.getTitle())
                .setContentText(adapter.getInfo())
                .setTicker(adapter.getTicker())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, id, delete, flags))
                .build());
    }
}

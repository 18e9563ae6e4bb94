/*
 * Delivers a data push to the messaging service and checks the notification it posts. The push is
 * an Intent carrying from and a JSON data extra, whose extraInfo is itself JSON encoded as a
 * string. The service is built and given that intent, then the test polls the shadow notification
 * manager until a notification appears. The assertions cover the title and the content intent,
 * which must target DispatchActivity with the landing URL as data and carry a serializable push
 * adapter.
 */
package com.calbenor.android.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calbenor.android.core.push.internal.gcm.MGFirebaseMessagingService;
import com.calbenor.android.ui.activity.DispatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {

    @Test
    public void dataPushIsShownAsANotificationThatOpensItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, MGFirebaseMessagingService.class)
                .putExtra("from", "sender")
                .putExtra("data", "{\"title\":\"New video\",\"body\":\"Ann posted\",\"pushId\":\"p1\","
                        + "\"landingUrl\":\"mage://push/?vid=v1&type=200\","
                        + "\"extraInfo\":\"{\\\"pushId\\\":\\\"p1\\\",\\\"messageId\\\":\\\"m1\\\",\\\"pushType\\\":\\\"video\\\"}\"}");
        // startCommand(0, 1) passes no flags and start id 1, as for a first start.
        Robolectric.buildService(MGFirebaseMessagingService.class, push).create().startCommand(0, 1);

        // The queue and the filters run on their own threads.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Polls at most 400 times at 50 ms, about 20 seconds in all, and idles the main looper
        // each round so that work handed back to it can run.
        for (int i = 0; i < 400 && shown.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shown = shadowOf(manager).getAllNotifications();
        }

        // Exactly one notification, so posting twice for the same push fails here.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("New video", shadowOf(notification).getContentTitle().toString());
        // getSavedIntent returns the intent that the PendingIntent was built from.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DispatchActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("mage://push/?vid=v1&type=200", open.getDataString());
        assertTrue(open.getSerializableExtra("adapter") instanceof IPushAdapter);
    }
}

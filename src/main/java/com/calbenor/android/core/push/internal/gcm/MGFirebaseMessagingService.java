/*
 * Turns each incoming Firebase message into a PushMessage and hands it to PushManager. When the
 * map from b() is non-empty, its "data" entry is parsed into a GCMPushAdapter and a style flag is
 * set. A non-null c() sets a second style flag. The built message is dispatched under "gcm", and
 * only then is notifyFilters(2) called.
 */
package com.calbenor.android.core.push.internal.gcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calbenor.android.core.push.PushManager;
import com.calbenor.android.core.push.PushMessage;
import com.calbenor.android.core.push.queue.PushFlag;
import com.calbenor.android.core.push.internal.gcm.entity.GCMPushAdapter;
import com.calbenor.base.util.log.Logger;

public class MGFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void a(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.a());

        PushMessage.PushMessageBuilder builder = new PushMessage.PushMessageBuilder();

        // Check if message contains a data payload.
        if (remoteMessage.b().size() > 0) {
            Logger.debug(TAG, "Message data payload: " + remoteMessage.b());
            // The "data" entry is cast to String before parsing, so the payload must carry the
            // adapter JSON as text under that key.
            builder.setAdapter(GCMPushAdapter.parse((String) remoteMessage.b().get("data")));

            // When both payloads are present, the (0, 1) flag below is the last one passed to
            // setStyle.
            builder.setStyle(new PushFlag(1, 0));
        }

        // Check if message contains a notification payload.
        if (remoteMessage.c() != null) {
            Logger.debug(TAG, "Message Notification Body: " + remoteMessage.c().a());
            builder.setStyle(new PushFlag(0, 1));
        }

        // Runs even when neither branch matched, in which case the builder has had no setters
        // called.
        PushManager.getInstance().dispatch("gcm", builder.build());
        PushManager.getInstance().notifyFilters(2);
    }
}

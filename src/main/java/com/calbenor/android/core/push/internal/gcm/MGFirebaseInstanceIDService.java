package com.calbenor.android.core.push.internal.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.calbenor.android.core.push.PushManager;

/**
 * Every token read here goes straight to PushManager.
 */
public class MGFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void a() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.a().e();
        // The full token is written to the debug log.
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendTokenToServer(refreshedToken);
    }

    /**
     * Registers the new token with the push manager.
     *
     * @param token The new GCM token.
     */
    private void sendTokenToServer(String token) {
        // Each refresh registers again. Nothing here compares the token with the cached one.
        PushManager.getInstance().register(token);
    }
}

/*
 * Checks that a refreshed push token reaches the server for the signed-in user. Setup starts a
 * Backend and signs in lina before every test. The test starts MGFirebaseInstanceIDService with
 * the token in EXTRA_TOKEN, then waits until the store's record for user 10001 holds that token.
 */
package com.calbenor.android.core.push.internal.gcm;

import android.content.Intent;

import com.calbenor.android.testing.Backend;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        backend.signIn("lina");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void refreshedTokenIsKeptForTheUserOnTheServer() throws Exception {
        Intent refresh = new Intent(RuntimeEnvironment.getApplication(), MGFirebaseInstanceIDService.class)
                .putExtra(FirebaseInstanceIdService.EXTRA_TOKEN, "tok-123");
        Robolectric.buildService(MGFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);

        // The check is polled rather than read once, so it passes as soon as the service's request
        // has reached the store.
        Backend.waitFor(() -> "tok-123".equals(backend.server.getStore().user("10001").getString("pushToken")));
    }
}

package com.calbenor.android.core.push.internal.gcm;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calbenor.android.testing.GatewayServer;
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
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = new GatewayServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refreshedTokenIsSentToTheGateway() throws Exception {
        Intent refresh = new Intent(RuntimeEnvironment.getApplication(), MGFirebaseInstanceIDService.class)
                .putExtra(FirebaseInstanceIdService.EXTRA_TOKEN, "tok-123");
        Robolectric.buildService(MGFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);

        GatewayServer.waitFor(() -> server.requests.containsKey("/gateway/push/v1/update/token"));
        assertTrue(server.requests.get("/gateway/push/v1/update/token").contains("token=tok-123"));
    }
}

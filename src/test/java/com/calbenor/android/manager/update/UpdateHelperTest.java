package com.calbenor.android.manager.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calbenor.android.testing.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    private GatewayServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new GatewayServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void answer(int isUpgrade) {
        server.answers.put("/gateway/settings/v1/signin",
                "{\"status\":0,\"data\":{\"isUpgrade\":" + isUpgrade + ",\"title\":\"New\",\"content\":\"Faster\"}}");
    }

    @Test
    public void offeredUpdateIsPrompted() throws Exception {
        answer(1);

        assertFalse(UpdateHelper.checkUpdate(activity, false));

        GatewayServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

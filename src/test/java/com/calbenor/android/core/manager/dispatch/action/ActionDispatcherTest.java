package com.calbenor.android.core.manager.dispatch.action;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.calbenor.android.testing.GatewayServer;
import com.calbenor.android.testing.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = new GatewayServer();
        // Not logged in yet, the like goes with a guest login.
        server.answers.put("/gateway/user/v1/login/guest", "{\"status\":0,\"data\":{\"userDetail\":{\"uid\":\"100\"}}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void likeInviteSendsTheLike() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        params.put("action", "like");
        params.put("like_user_name", "Ann");
        params.put("like_uid", "7");
        params.put("like_vid", "v9");

        ActionDispatcher.showLike(activity, (LikeAction) ActionBuilder.buildFromParams(params));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Views.findText(dialog.getWindow().getDecorView(), "OK").performClick();

        GatewayServer.waitFor(() -> server.requests.containsKey("/gateway/interact/v1/like/add"));
        assertTrue(server.requests.get("/gateway/interact/v1/like/add").contains("vid=v9"));
    }
}

package com.calbenor.android.core.manager.dispatch.action;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.base.account.AccountManager2;
import com.calbenor.base.manager.IUserManager;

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
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aLikeInviteSignsInAsAGuestAndLikesTheVideo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        params.put("action", "like");
        params.put("like_user_name", "Budi");
        params.put("like_uid", "10002");
        params.put("like_vid", "v00000002");

        ActionDispatcher.showLike(activity, (LikeAction) ActionBuilder.buildFromParams(params));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Views.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();

        IUserManager users = AccountManager2.getUserManager();
        Backend.waitFor(() -> users.isLoggedIn()
                && backend.server.getStore().liked(users.getUser().getUid(), "v00000002"));
    }
}

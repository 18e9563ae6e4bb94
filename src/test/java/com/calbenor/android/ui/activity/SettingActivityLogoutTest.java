/*
 * Confirms logout from the settings screen and checks both ends. The local user manager must
 * report signed out at once. The server session tied to the user's cookie must be dropped
 * afterwards. The session id is captured before any click, while the user manager still holds the
 * signed-in user's cookie.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.base.account.ServiceRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityLogoutTest {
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
    public void confirmedLogoutSignsOutAndEndsTheServerSession() throws Exception {
        String session = Store.sessionOf(ServiceRegistry.getUserManager().getUser().getCookie());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.btn_logout).performClick();
        // The logout button only opens a confirm dialog; its right button is what carries out the
        // logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();

        // These two checks run without waiting, so the local sign-out and the finish happen
        // synchronously on confirm.
        assertTrue(activity.isFinishing());
        assertFalse(ServiceRegistry.getUserManager().isLoggedIn());
        // The server side completes asynchronously, so the store is polled until the captured
        // session maps to no user.
        Backend.waitFor(() -> backend.server.getStore().userOfSession(session) == null);
    }
}

/*
 * Signs in as a guest through the login sheet and checks the result against a local test server. A
 * Backend is started before each test and stopped after it. The test opens the sheet on a bare
 * Activity, clicks its guest button and waits until the user manager reports a login. It then
 * checks that the user's cookie leads, through the server's store, back to the same uid.
 */
package com.calbenor.android.core.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
    private Backend backend;

    @Before
    public void startServer() throws Exception {
        backend = new Backend();
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    @Test
    public void guestButtonOfTheLoginSheetSignsInWithTheServersSessionCookie() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog sheet = (Dialog) ServiceRegistry.getUserManager().createLoginDialog(activity, null, IUserManager.LoginSource.NONE);
        sheet.show();
        sheet.findViewById(R.id.btn_guest).performClick();
        // The answer is read on an okhttp thread and handed to the main looper.
        Backend.waitFor(() -> ServiceRegistry.getUserManager().isLoggedIn());

        User user = ServiceRegistry.getUserManager().getUser();
        assertEquals("guest", user.getIdentityType());
        // Store.sessionOf takes the session out of the cookie the app keeps, and the store maps
        // that session to a uid. Equality shows that the app holds the session the server created
        // for that user.
        assertEquals(user.getUid(), backend.server.getStore().userOfSession(Store.sessionOf(user.getCookie())));
    }
}

package com.calbenor.android.core.manager;

import static org.junit.Assert.assertEquals;

import com.calbenor.android.testing.Backend;
import com.calbenor.base.account.AccountManager2;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    public void guestLoginSignsInWithTheServersSessionCookie() throws Exception {
        boolean[] done = new boolean[1];
        AccountManager2.getUserManager().login(null, "guest", new IUserManager.LoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }
        }, IUserManager.LoginSource.NONE);
        // The answer is read on an okhttp thread and handed to the main looper.
        Backend.waitFor(() -> done[0]);

        User user = AccountManager2.getUserManager().getUser();
        assertEquals("guest", user.getIdentityType());
        assertEquals(user.getUid(), backend.server.getStore().userOfSession(Store.sessionOf(user.getCookie())));
    }
}

package com.calbenor.android.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbenor.base.account.AccountManager2;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.MageServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
    private MageServer server;

    @Before
    public void startServer() throws Exception {
        server = MageServer.startOnFreePort();
        System.setProperty("mage.server", "localhost:" + server.getPort());
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        System.clearProperty("mage.server");
        server.stop();
    }

    @Test
    public void guestLoginSignsInWithTheServersSessionCookie() throws Exception {
        registerUserManager();
        UserManagerImpl.initialize();
        boolean[] done = new boolean[2];
        AccountManager2.getUserManager().login(null, "guest", new IUserManager.LoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(int code) {
                done[1] = true;
            }
        }, IUserManager.LoginSource.NONE);
        // The answer is read on an okhttp thread and handed to the main looper.
        for (int i = 0; i < 200 && !done[0] && !done[1]; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(done[0]);
        User user = AccountManager2.getUserManager().getUser();
        assertEquals("guest", user.getIdentityType());
        assertEquals(user.getUid(), server.getStore().userOfSession(Store.sessionOf(user.getCookie())));
    }

    /** The Application registers it at start; a second registration would throw. */
    private static void registerUserManager() {
        try {
            AccountManager2.getUserManager();
        } catch (RuntimeException notRegistered) {
            UserManagerImpl.registerProvider();
        }
    }
}

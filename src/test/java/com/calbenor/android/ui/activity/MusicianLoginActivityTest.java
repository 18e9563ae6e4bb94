/*
 * Follows a login begun through LoginActivityLauncher from a bare host activity. The launcher
 * starts MusicianLoginActivity for a result, and the test builds that screen from the started
 * intent. It then signs in seed user 10003 and hands the screen's result back to the host by hand.
 * The launcher's callback must fire, and the user manager must hold 10003 afterwards.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.login.LoginActivityLauncher;
import com.calbenor.android.testing.Backend;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MusicianLoginActivityTest {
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
    public void theLauncherOpensTheLoginScreenAndHearsItsSuccess() throws Exception {
        // The screen takes mail domains ending in 2 to 6 letters, which the seed's ".example" is not.
        backend.server.getStore().user("10003").put("email", "sari@mail.co");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] succeeded = new boolean[1];
        LoginActivityLauncher launcher = new LoginActivityLauncher(host, IUserManager.LoginSource.NONE);
        launcher.setCallback(new IUserManager.LoginCallback() {
            @Override
            public void onSuccess() {
                succeeded[0] = true;
            }
        });
        // show starts the login screen for a result, so the request is taken from the host's
        // for-result queue below.
        launcher.show();

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        MusicianLoginActivity login = Robolectric.buildActivity(MusicianLoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("sari@mail.co");
        ((EditText) login.findViewById(R.id.et_psw)).setText("sari-pass");
        login.findViewById(R.id.btn_login).performClick();
        Backend.waitFor(login::isFinishing);

        // Robolectric does not carry a finished activity's result back to its caller. The test
        // therefore passes the code and intent to the host, which routes them to the launcher.
        shadowOf(host).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(succeeded[0]);
        assertEquals("10003", ServiceRegistry.getUserManager().getUser().getUid());
    }
}

/*
 * Runs the email sign-in screen against the seed server. The login helper builds the screen, types
 * an address and a password, and taps the login button; each test then waits for its outcome. The
 * right password signs in seed user 10001 and finishes the screen. A wrong one shows the
 * invalid-credentials toast, leaves the screen open and signs nobody in.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.base.account.ServiceRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginByAccountActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private LoginByAccountActivity login(String email, String password) {
        LoginByAccountActivity activity = Robolectric.buildActivity(LoginByAccountActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_et)).setText(email);
        ((EditText) activity.findViewById(R.id.password_et)).setText(password);
        activity.findViewById(R.id.login_tv).performClick();
        return activity;
    }

    @Test
    public void emailAndPasswordSignInAndCloseTheScreen() throws Exception {
        LoginByAccountActivity activity = login("lina@mail.test", "lina-pass");

        // The screen finishes only after the login completes, so the uid can be read right after
        // the wait.
        Backend.waitFor(activity::isFinishing);
        assertEquals("10001", ServiceRegistry.getUserManager().getUser().getUid());
    }

    @Test
    public void aWrongPasswordIsToldAndTheScreenStays() throws Exception {
        LoginByAccountActivity activity = login("lina@mail.test", "nope-pass");

        // The toast appears only after the server answers, so the test waits for it before
        // comparing its text.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.register_invalid_account_password_error_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing() && !ServiceRegistry.getUserManager().isLoggedIn());
    }
}

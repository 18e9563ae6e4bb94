/*
 * Walks the sign-up flow through its email, password and check screens. Robolectric does not
 * launch started activities by itself, so each screen is built from the intent the previous one
 * started. A new address ends signed in, with a server account whose email matches. An address
 * already in the seed instead raises a dialog whose right button starts the login screen with the
 * address prefilled and finishes the email screen.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterAccountActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Types the text into the field, presses next and waits for the next screen's intent. */
    private static Intent next(Activity activity, int field, String text) throws Exception {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(R.id.next_tv).performClick();
        // The one-element array lets the lambda keep the intent it found. Once it is set, the left
        // side of the condition short-circuits, so nextStarted is not called again and a found
        // intent is not consumed twice.
        Intent[] started = new Intent[1];
        Backend.waitFor(() -> started[0] != null || (started[0] = Backend.nextStarted()) != null);
        return started[0];
    }

    @Test
    public void aNewEmailIsRegisteredAndSignedIn() throws Exception {
        Activity email = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        Intent toPassword = next(email, R.id.email_et, "nina@mail.example");
        // The password screen gets the intent from the email screen, so any extras carried from
        // step to step reach it as in the app.
        Activity password = Robolectric.buildActivity(RegisterPasswordActivity.class, toPassword).setup().get();
        Intent toCheck = next(password, R.id.password_et, "nina2024");
        Activity check = Robolectric.buildActivity(RegisterCheckActivity.class, toCheck).setup().get();

        check.findViewById(R.id.next_tv).performClick();

        Backend.waitFor(check::isFinishing);
        // A new account's id is assigned by the server, so it is read back from the signed-in user
        // instead of being known in advance.
        String uid = ServiceRegistry.getUserManager().getUser().getUid();
        assertEquals("nina@mail.example", backend.server.getStore().user(uid).getString("email"));
    }

    @Test
    public void aRegisteredEmailOffersTheLoginPrefilled() throws Exception {
        Activity email = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        ((EditText) email.findViewById(R.id.email_et)).setText("lina@mail.test");
        email.findViewById(R.id.next_tv).performClick();

        // The dialog only appears after the server has answered, so the test waits until a dialog
        // that has a right button is showing.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnRight) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnRight).performClick();

        // The intent is read right after the click with no wait, so the right button starts the
        // login screen synchronously.
        Intent login = Backend.nextStarted();
        assertEquals(LoginByAccountActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("lina@mail.test", login.getStringExtra("KEY_ACCOUNT"));
        assertTrue(email.isFinishing());
    }
}

/*
 * Tests DialogHelper.showGuestLoginTip against the local Backend. With a guest session it returns
 * true and shows a NickNameDialog. A nickname entered there and confirmed closes the dialog,
 * reaches the user manager's user, and is stored as the guest's username on the server. Without a
 * session the method returns false.
 */
package com.calbenor.base.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.calbenor.android.testing.Backend;
import com.calbenor.base.R;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.model.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NickNameDialogTest {
    private Backend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set after setup, so dialogs built later from this activity use the
        // AppCompat theme.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    @Test
    public void guestNicknameIsSavedOnTheServer() throws Exception {
        User guest = backend.signInAsGuest();

        assertTrue(DialogHelper.showGuestLoginTip(activity));
        NickNameDialog dialog = (NickNameDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nick_name_edit_text)).setText("Bea");
        dialog.findViewById(R.id.btnRight).performClick();

        assertFalse(dialog.isShowing());
        // The local user is updated asynchronously, so the test waits for it before reading the
        // server's store.
        Backend.waitFor(() -> "Bea".equals(ServiceRegistry.getUserManager().getUser().getNickname()));
        assertEquals("Bea", backend.server.getStore().user(guest.getUid()).getString("username"));
    }

    @Test
    public void noNicknameIsAskedForWithoutAGuestSession() {
        assertFalse(DialogHelper.showGuestLoginTip(activity));
    }
}

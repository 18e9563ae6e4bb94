/*
 * Types a new name and bio into the profile editor, saves, and checks that each value reached its
 * own field in the server's record for user 10001. The fields the screen did not edit must keep
 * the seed's values. The locally held signed-in user must also carry the new nickname.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;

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

@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {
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
    public void savedNameAndBioReachTheServerInTheirFields() throws Exception {
        ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name_edit)).setText("Lina K");
        ((EditText) activity.findViewById(R.id.profile_edit)).setText("Dance and sing");

        activity.findViewById(R.id.save).performClick();

        // The screen finishes once the save completes, so waiting for isFinishing orders the store
        // reads after the save.
        Backend.waitFor(activity::isFinishing);
        assertEquals("Lina K", backend.server.getStore().user("10001").getString("username"));
        assertEquals("Dance and sing", backend.server.getStore().user("10001").getString("biography"));
        // The seed's e-mail address passes the screen's own check and is saved unchanged.
        assertEquals("lina@mail.test", backend.server.getStore().user("10001").getString("email"));
        // The address was not edited here, so it must survive the save with the seed's value.
        assertEquals("Jakarta", backend.server.getStore().user("10001").getString("address"));
        // The user manager's cached user must be updated as well as the server, or other screens
        // would still show the old nickname.
        assertEquals("Lina K", ServiceRegistry.getUserManager().getUser().getNickname());
    }
}

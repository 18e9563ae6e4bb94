/*
 * Drives the privacy settings screen while signed in as lina and checks that its choices land in
 * the server store's record for user 10001. A comment permission is saved as soon as its radio is
 * clicked. The follow switch is only sent when the activity pauses, so the test must call pause
 * before it waits for followPrivacy.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest {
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
    public void commentPickAndFollowSwitchReachTheServer() throws Exception {
        ActivityController<PrivacySettingActivity> controller = Robolectric.buildActivity(PrivacySettingActivity.class).setup();
        PrivacySettingActivity activity = controller.get();

        activity.findViewById(R.id.comment_settings_container).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Radio id 1: only users I follow may comment.
        picker.findViewById(1).performClick();
        // The save reaches the server asynchronously, so the store is polled until the value
        // changes rather than read once.
        Backend.waitFor(() -> backend.server.getStore().user("10001").getIntValue("commentPrivacy") == 1);

        // The switches are sent when the screen is left.
        activity.findViewById(R.id.switch_follow_item).performClick();
        // Pausing the controller is what makes the screen send its switch states, so the follow
        // value can only be awaited after this call.
        controller.pause();
        Backend.waitFor(() -> backend.server.getStore().user("10001").getIntValue("followPrivacy") == 1);
        // The download switch was never touched, so sending the switches on pause must leave its
        // stored value at 0.
        assertEquals(0, backend.server.getStore().user("10001").getIntValue("downloadPrivacy"));
    }
}

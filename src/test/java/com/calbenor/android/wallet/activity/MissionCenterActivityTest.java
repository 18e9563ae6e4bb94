/*
 * Drives the mission center screen against the test server to check that opening it records
 * today's sign-in and that confirming the offered claim rewards the user. setUp signs in "lina"
 * and waits until the sign_in mission holds task id 1, so mission data is loaded before the
 * activity is built. The test then waits on the view tree and the server store in turn: the title
 * is laid out, task 1 of user 10001 reaches status 2, the dialog shows, its confirm is clicked,
 * status reaches 3, and activeness is 5.
 */
package com.calbenor.android.wallet.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.model.mission.RealMission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

@RunWith(RobolectricTestRunner.class)
// Tall enough for the today panel and the first rows of the list.
@Config(qualifiers = "h1000dp")
public class MissionCenterActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        backend.signIn("lina");
        // A login loads the missions, as long before the center is opened.
        Backend.waitFor(() -> ((RealMission) ServiceRegistry.getMissionManager().getMission("sign_in")).getTaskId() == 1);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void openingTheCenterSignsInAndTheOfferedClaimIsRewarded() throws Exception {
        // The store is read directly by the waits below, so each check sees the server's own state
        // rather than what the screen shows.
        Store store = backend.server.getStore();
        Activity activity = Robolectric.buildActivity(MissionCenterActivity.class).setup().get();
        View page = activity.getWindow().getDecorView();

        // The row shows its title beside the claim pill, not behind it.
        Backend.waitFor(() -> Views.findText(page, "Sign in today") != null && Views.findText(page, "Sign in today").getWidth() > 0);
        // Opening the center counts today's sign-in on the server; the sign-in dialog claims it.
        Backend.waitFor(() -> store.missionState("10001", 1).getIntValue("status") == 2);
        // The dialog may not exist yet when the status reaches 2, so it is polled before its
        // confirm button is clicked.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.mission_dialog_confirm).performClick();

        // Status moves from 2 to 3 once the claim reaches the server; only then is the user's
        // activeness of 5 read from the same store.
        Backend.waitFor(() -> store.missionState("10001", 1).getIntValue("status") == 3);
        assertEquals(5, store.user("10001").getIntValue("activeness"));
    }
}

/*
 * Checks that the server's launch notice appears on the home screen and is marked read once its
 * button is pressed. Before sign-in, the seeded notice gets an end time one hour ahead.
 * MainActivity is then started, and the test waits for a showing CommonDialog, checks its text and
 * clicks the right button. Finally it waits for the server to record the read.
 */
package com.calbenor.android.manager;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.ui.activity.MainActivity;
import com.calbenor.base.widget.dialog.CommonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchNotifyManagerTest {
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
    public void theServersLaunchNoticeIsShownOnTheHomeScreenAndReadWhenClosed() throws Exception {
        // 3600000 ms is one hour, so the notice's until lies in the future for the whole run.
        backend.server.getStore().seed.getJSONObject("launchNotice").put("until", System.currentTimeMillis() + 3600000);
        backend.signIn("lina");
        Robolectric.buildActivity(MainActivity.class).setup();

        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("The wallet pays out on Mondays", ((TextView) notice.findViewById(R.id.content)).getText().toString());
        notice.findViewById(R.id.btnRight).performClick();

        // The read appears as that user's red dot of type 9 with its number down to 0.
        Backend.waitFor(() -> backend.server.getStore().redDots("10001").stream()
                .anyMatch(dot -> dot.getIntValue("redDotType") == 9 && dot.getIntValue("number") == 0));
    }
}

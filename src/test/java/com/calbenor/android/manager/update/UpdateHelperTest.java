/*
 * Checks the update prompt against a local Backend started and stopped around the test. With the
 * server's latest version set to 1.1, checkUpdate on a bare Activity shows a dialog. Its right
 * button starts the Play store listing for the app's own package.
 */
package com.calbenor.android.manager.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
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
    public void aNewerReleaseIsPromptedAndLeadsToThePlayListing() throws Exception {
        backend.server.getStore().seed.getJSONObject("update").put("latestVersion", "1.1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The false result is asserted at once, before the prompt is awaited.
        assertFalse(UpdateHelper.checkUpdate(activity, false));
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.update_dialog_right_btn).performClick();

        Intent store = Backend.nextStarted();
        // The listing URL is built from the running package name, so it matches whatever package
        // the test build uses.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());
    }
}

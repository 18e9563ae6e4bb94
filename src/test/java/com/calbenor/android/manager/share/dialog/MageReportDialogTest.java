/*
 * Submits a video report through MageReportDialog and checks that it reaches the server. The
 * dialog is shown on a bare Activity with a video's id, text and owner uid. A reason is checked
 * and submit is clicked. The test then expects the dialog to be closed and the store's report
 * count for that video to be 1.
 */
package com.calbenor.android.manager.share.dialog;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.RadioGroup;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MageReportDialogTest {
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
    public void aVideoReportReachesTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MageReportDialog dialog = new MageReportDialog(activity);
        dialog.setVideoInfo("v00000002", "Best noodles in town #food", "10002");
        dialog.show();

        ((RadioGroup) dialog.findViewById(R.id.report_radio_group)).check(2);
        dialog.findViewById(R.id.report_submit).performClick();

        assertFalse(dialog.isShowing());
        // The count must be exactly 1, so a report sent twice fails.
        Backend.waitFor(() -> backend.server.getStore().video("v00000002").getIntValue("reports") == 1);
    }
}

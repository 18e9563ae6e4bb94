package com.calbenor.android.manager.share.dialog;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.RadioGroup;

import com.calbenor.android.R;
import com.calbenor.android.testing.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MageReportDialogTest {
    private GatewayServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new GatewayServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void videoReportSendsTheChosenReason() throws Exception {
        MageReportDialog dialog = new MageReportDialog(activity);
        dialog.setVideoInfo("v9", "title", "u1");
        dialog.show();

        ((RadioGroup) dialog.findViewById(R.id.report_radio_group)).check(2);
        dialog.findViewById(R.id.report_submit).performClick();

        GatewayServer.waitFor(() -> server.requests.containsKey("/gateway/spam/v1/submit"));
        String report = server.requests.get("/gateway/spam/v1/submit");
        assertTrue(report, report.contains("vid=v9") && report.contains("reasonId=2"));
        assertFalse(dialog.isShowing());
    }
}

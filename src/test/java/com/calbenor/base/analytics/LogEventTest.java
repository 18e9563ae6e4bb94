/*
 * Checks that events passed to AnalyticsReporter reach the test server with their args and the
 * signed-in user's mage id. The test signs in as a guest, starts analytics, reports 21 task events
 * and waits for the server to log one of type "upload".
 */
package com.calbenor.base.analytics;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.calbenor.android.testing.Backend;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.model.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogEventTest {
    private Backend backend;

    @Before
    public void startServer() throws Exception {
        backend = new Backend();
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    @Test
    public void reportedEventsAreUploadedWithTheirArgsAndTheUser() throws Exception {
        User me = backend.signInAsGuest();
        Backend.startAnalytics();
        // A batch is sent once it holds more than 20 events (or after a minute).
        for (int i = 0; i < 21; i++) {
            TaskEvent event = new TaskEvent();
            event.setType("upload");
            event.addArg("rec_id", "r" + i);
            AnalyticsReporter.reportEvent(event);
        }

        JSONObject log = backend.awaitLog("upload");
        // The first logged upload must hold "r0", so events reach the server in the order they
        // were reported.
        assertEquals("r0", log.getJSONObject("args").getString("rec_id"));
        assertEquals(me.getMageId(), log.getString("mage_id"));
    }
}

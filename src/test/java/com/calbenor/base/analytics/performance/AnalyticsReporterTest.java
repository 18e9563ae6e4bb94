/*
 * Checks that video request timings added to AnalyticsReporter are grouped into events and
 * uploaded to the test server once a batch is full.
 */
package com.calbenor.base.analytics.performance;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.calbenor.android.testing.Backend;
import com.calbenor.base.model.log.NetworkLogEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReporterTest {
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
    public void videoRequestTimesAreUploadedFiveToAnEvent() throws Exception {
        Backend.startAnalytics();
        // Five entries make one event, and a batch of more than 20 events is sent.
        for (int i = 0; i < 105; i++) {
            NetworkLogEntity entry = new NetworkLogEntity();
            entry.setVideoUrl("http://video.example/" + i + ".mp4");
            entry.setDuration("7" + i);
            AnalyticsReporter.addVideoLog(entry);
        }

        // The first "video_req_time" log the server records must carry exactly five entries in its
        // videoList.
        JSONArray videos = backend.awaitLog("video_req_time").getJSONObject("args").getJSONArray("videoList");
        assertEquals(5, videos.size());
    }
}

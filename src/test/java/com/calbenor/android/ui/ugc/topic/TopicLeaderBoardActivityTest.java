package com.calbenor.android.ui.ugc.topic;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.GatewayServer;
import com.calbenor.android.ui.ugc.UgcTests;
import com.calbenor.base.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicLeaderBoardActivityTest {
    private GatewayServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        server = new GatewayServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rankedTopicsShowWithTheirDiamondsAndVideos() throws Exception {
        server.answers.put("/gateway/topic/v1/leaderboard", "{status:0,header:{hasMore:false},entities:["
                + "{templateType:'TOPIC_LEADER_BOARD',topicRankDetail:{topicEncodeId:'t1',topicTitle:'dance',"
                + "userId:'7',totalDiamond:4321,startTime:0,endTime:0},videoList:[" + UgcTests.POST + "]}]}");
        NavigationUtils.openTopicLeaderBoard(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        TopicLeaderBoardActivity activity = Robolectric.buildActivity(TopicLeaderBoardActivity.class, started).setup().get();
        View page = activity.getWindow().getDecorView();

        GatewayServer.waitFor(() -> findText(page, "dance") != null);
        assertNotNull(findText(page, "4321"));
    }
}

package com.calbenor.android.ui.ugc.topic;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.calbenor.android.R;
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
public class TopicActivityTest {
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new GatewayServer();
        server.answers.put("/gateway/topic/v1/detail", "{status:0,data:{id:'t1',title:'dance',videoNum:2,userId:'7',singer:'ann'}}");
        server.answers.put("/gateway/topic/v1/hot", "{status:0,header:{hasMore:false},entities:["
                + UgcTests.POST.replace("{baseDetail", "{templateType:'HASH_TAG_HOT',baseDetail") + "]}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTopicShowsItsTitleAndHotVideos() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class)
                .putExtra("id", "t1").putExtra("refer", "FEED");
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        View page = activity.getWindow().getDecorView();

        GatewayServer.waitFor(() -> findText(page, "dance") != null);
        GatewayServer.waitFor(() -> server.requests.containsKey("/gateway/topic/v1/hot"));
        assertTrue(server.requests.get("/gateway/topic/v1/detail").contains("topicId=t1"));
    }
}

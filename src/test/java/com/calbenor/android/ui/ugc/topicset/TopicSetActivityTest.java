package com.calbenor.android.ui.ugc.topicset;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.GatewayServer;
import com.calbenor.android.ui.ugc.UgcTests;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.base.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicSetActivityTest {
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
    public void aSoundPageShowsTheFetchedSoundAndItsVideoCount() throws Exception {
        server.answers.put("/gateway/topic/v1/detail", "{status:0,data:{id:'m1',title:'Sunny',singer:'Budi',topicType:4,videoNum:2}}");
        TopicSetInfo known = new TopicSetInfo();
        known.id = "m1";
        known.topicType = 4;
        NavigationUtils.openTopicSet(app, known, "v1", true);
        Intent started = shadowOf(app).getNextStartedActivity();
        TopicSetActivity activity = Robolectric.buildActivity(TopicSetActivity.class, started).setup().get();
        View page = activity.getWindow().getDecorView();

        GatewayServer.waitFor(() -> findText(page, "Sunny") != null);
        assertNotNull(findText(page, "2 videos"));
    }
}

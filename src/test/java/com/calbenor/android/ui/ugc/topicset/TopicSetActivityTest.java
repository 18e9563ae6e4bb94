package com.calbenor.android.ui.ugc.topicset;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicSetActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aSoundPageShowsTheFetchedSoundAndItsVideoCount() throws Exception {
        // The seed's music 1, "Sunny Loop" by Lina, is used by two videos.
        TopicSetInfo known = new TopicSetInfo();
        known.id = "1";
        known.topicType = 4;
        NavigationUtils.openTopicSet(app, known, "v00000001", true);
        Intent started = shadowOf(app).getNextStartedActivity();
        TopicSetActivity activity = Robolectric.buildActivity(TopicSetActivity.class, started).setup().get();
        View page = activity.getWindow().getDecorView();

        Backend.waitFor(() -> findText(page, "Sunny Loop") != null);
        assertNotNull(findText(page, "2 videos"));
    }
}

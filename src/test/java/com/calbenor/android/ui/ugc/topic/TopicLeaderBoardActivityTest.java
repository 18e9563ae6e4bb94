/*
 * Checks the topic leader board against a fresh test Backend per test. The app's own navigation
 * call queues an intent, Backend.nextStarted hands that intent over, and Robolectric builds the
 * activity from it. The test then waits for the seeded topics to render before asserting. The
 * Backend is created in setUp before any navigation and is stopped in tearDown.
 */
package com.calbenor.android.ui.ugc.topic;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicLeaderBoardActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new Backend();
    }

    @After
    public void tearDown() {
        // Stopping here ends this test's server, so the next test's setUp builds its own.
        backend.stop();
    }

    @Test
    public void rankedTopicsShowWithTheirDiamonds() throws Exception {
        NavigationUtils.openTopicLeaderBoard(app);
        Intent started = Backend.nextStarted();
        TopicLeaderBoardActivity activity = Robolectric.buildActivity(TopicLeaderBoardActivity.class, started).setup().get();
        View page = activity.getWindow().getDecorView();

        // The seed's topics, each led by its first video's maker: Lina (500 diamonds) and Budi (80).
        Backend.waitFor(() -> findText(page, "food") != null);
        // Only "food" is waited for, and these checks run once it appears. They assume the same
        // load also brought "dance" and both diamond counts.
        assertNotNull(findText(page, "dance"));
        assertNotNull(findText(page, "500"));
        assertNotNull(findText(page, "80"));
    }
}

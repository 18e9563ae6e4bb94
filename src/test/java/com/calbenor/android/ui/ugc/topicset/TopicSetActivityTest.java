/*
 * Covers the topic set page in two forms: a sound page and a magic page. Each is opened through
 * NavigationUtils.openTopicSet and built from the intent Backend.nextStarted returns. The magic
 * test follows the record button into VideoRecordActivity, finds its VideoRecordFragment, and
 * waits for the pack's music to be attached to that fragment's video. Each test gets its own
 * Backend, created in setUp and stopped in tearDown.
 */
package com.calbenor.android.ui.ugc.topicset;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.ali.android.record.ui.fragment.VideoRecordFragment;
import com.calbenor.android.R;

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
        // id and topicType are the only fields set. Together they pick the seeded item the page
        // fetches, so "Sunny Loop" and the video count come from the server, not from this object.
        known.id = "1";
        known.topicType = 4;
        NavigationUtils.openTopicSet(app, known, "v00000001", true);
        Intent started = Backend.nextStarted();
        TopicSetActivity activity = Robolectric.buildActivity(TopicSetActivity.class, started).setup().get();
        View page = activity.getWindow().getDecorView();

        Backend.waitFor(() -> findText(page, "Sunny Loop") != null);
        assertNotNull(findText(page, "2 videos"));
    }

    @Test
    public void useThisMagicRecordsWithTheMagicByNameAndTheMusicOfItsPack() throws Exception {
        // These are granted on the application before the page opens. That way the record button
        // and VideoRecordActivity find the storage, phone-state, camera and audio permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The seed's magic 2, "Disco", has its loop music in the pack (bgm/bgm.json).
        NavigationUtils.openTopicSet(app, new TopicSetInfo("2", 6), "", true);
        TopicSetActivity activity = Robolectric.buildActivity(TopicSetActivity.class, Backend.nextStarted()).setup().get();
        Backend.waitFor(() -> findText(activity.getWindow().getDecorView(), "Disco") != null);

        activity.findViewById(R.id.topic_set_record).performClick();
        Intent record = Backend.nextStarted();
        // The record intent carries the Video under "key_video", and its magic already names
        // "Disco" before the recorder is built.
        assertEquals("Disco", ((Video) record.getParcelableExtra("key_video")).getMagic().getName());

        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, record).setup().get();
        VideoRecordFragment fragment = null;
        // Scans every attached fragment and keeps the last VideoRecordFragment seen, since the
        // recorder may hold other fragments as well.
        for (Fragment f : recorder.getSupportFragmentManager().getFragments()) {
            fragment = f instanceof VideoRecordFragment ? (VideoRecordFragment) f : fragment;
        }
        Video video = fragment.getVideo();
        // The music arrives after setup, so the test polls until the video's music id becomes
        // "disco_loop" instead of reading it once.
        Backend.waitFor(() -> video.getMusic() != null && "disco_loop".equals(video.getMusic().getId()));
    }
}

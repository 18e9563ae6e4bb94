/*
 * A Robolectric test of the cut screen on a clip that is an empty temporary file. The cut button
 * must refuse with the too-short toast and leave ugc_edit_return disabled. Back must then finish
 * without a prompt.
 */
package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aClipTooShortToCutIsRefusedAndBackLeavesAtOnce() throws Exception {
        // One million blocks are registered as total, free and available for the data directory.
        // Any free-space check on that path sees room, where an unregistered path would report
        // zero.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        Video video = new Video();
        video.setPath(folder.newFile("clip.mp4").getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class)
                .putExtra("key_video", video);
        Activity activity = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.ugc_edit_cut).performClick();

        assertEquals(activity.getString(R.string.ugc_edit_cut_remaining_time_short), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.ugc_edit_return).isEnabled());

        // Nothing was cut, so there is nothing to lose and no question is asked.
        activity.findViewById(R.id.id_iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Robolectric tests of the cover editor, opened on a slideshow Video with res type 5 and two
 * picture paths. open builds and settles a fresh activity on every call. The second test relies on
 * that to check state that outlives a single activity.
 */
package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoCoverActivityTest {

    private static VideoCoverActivity open() {
        Video video = new Video();
        video.setPath("/sdcard/record/album.mp4");
        video.setResType(5);
        video.setLocalMediaList(new ArrayList<>(Arrays.asList("/sdcard/DCIM/p1.jpg", "/sdcard/DCIM/p2.jpg")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCoverActivity.class)
                .putExtra("key_video", video);
        VideoCoverActivity activity = Robolectric.buildActivity(VideoCoverActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void backWithoutChangesLeavesTheSlideshowCoverAtOnce() {
        VideoCoverActivity activity = open();

        // No cover change has been made, so back must finish straight away instead of asking
        // first.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTextStyleHintShowsUntilAStyleIsFirstPicked() {
        VideoCoverActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_cover_hint).getVisibility());

        ((RecyclerView) activity.findViewById(R.id.coverTextBgList)).getChildAt(0).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.edit_cover_hint).getVisibility());
        // A second, freshly opened activity also hides the hint. Picking a style is therefore
        // remembered beyond the instance where it happened.
        assertEquals(View.GONE, open().findViewById(R.id.edit_cover_hint).getVisibility());
    }
}

package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

    @Test
    public void backWithoutChangesLeavesTheSlideshowCoverAtOnce() {
        Video video = new Video();
        video.setPath("/sdcard/record/album.mp4");
        video.setResType(5);
        video.setLocalMediaList(new ArrayList<>(Arrays.asList("/sdcard/DCIM/p1.jpg", "/sdcard/DCIM/p2.jpg")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCoverActivity.class)
                .putExtra("key_video", video);
        VideoCoverActivity activity = Robolectric.buildActivity(VideoCoverActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }
}

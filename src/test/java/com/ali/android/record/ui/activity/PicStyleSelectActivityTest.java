package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PicStyleSelectActivityTest {

    @Test
    public void confirmingTheSlideshowStyleOpensTheEditorWithThePictures() {
        Video video = new Video();
        video.setPath("/sdcard/record/album.mp4");
        video.setLocalMediaList(new ArrayList<>(Arrays.asList("/sdcard/DCIM/p1.jpg", "/sdcard/DCIM/p2.jpg")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicStyleSelectActivity.class)
                .putExtra("key_video", video);
        Activity activity = Robolectric.buildActivity(PicStyleSelectActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_select_pic).performClick();
        activity.findViewById(R.id.pic_style_select_confirm).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), started.getComponent().getClassName());
        Video sent = started.getParcelableExtra("key_video");
        assertEquals(5, sent.getResType());
        assertEquals(2, sent.getLocalMediaList().size());
    }
}

package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PasterEditActivityTest {

    @Test
    public void backClosesTheOpenStickerBoardFirst() {
        Video video = new Video();
        video.setPath("/sdcard/record/clip.mp4");
        video.setResType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasterEditActivity.class)
                .putExtra("key_video", video);
        PasterEditActivity activity = Robolectric.buildActivity(PasterEditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View board = activity.findViewById(R.id.ugc_edit_paster_board);

        activity.findViewById(R.id.frame_edit_all_paster).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, board.getVisibility());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertEquals(View.INVISIBLE, board.getVisibility());
        assertFalse(activity.isFinishing());
    }
}

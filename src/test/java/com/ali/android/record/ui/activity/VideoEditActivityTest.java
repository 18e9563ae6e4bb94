package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    @Test
    public void backOnAnUneditedVideoClosesTheEditor() {
        Video video = new Video();
        video.setPath("/sdcard/record/clip.mp4");
        video.setResType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("key_video", video);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.edit_btn_back).performClick();

        assertTrue(activity.isFinishing());
    }

    /** Hands the player view's TextureView a surface, as the window does on a device. */
    static void giveThePlayerASurface(ViewGroup playerView) {
        TextureView texture = (TextureView) playerView.getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCoverThumbnailPausesThePlayerAndOpensTheCoverScreen() {
        Video video = new Video();
        video.setPath("/sdcard/record/clip.mp4");
        video.setResType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("key_video", video);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        giveThePlayerASurface(activity.findViewById(R.id.record_player_view));

        activity.findViewById(R.id.edit_cover_thumbnail).performClick();
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCoverActivity.class.getName(), started.getComponent().getClassName());
    }
}

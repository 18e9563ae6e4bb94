package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.TextureView;
import android.view.ViewGroup;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.android.test.activity.AudioRecordTestActivityTest;
import com.calbenor.android.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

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

    @Test
    @Config(shadows = AudioRecordTestActivityTest.ShadowMicrophone.class)
    public void aVoiceOverHoldsOnlyTheTimeTheButtonWasOn() throws Exception {
        AudioRecordTestActivityTest.standInEncoder();
        Video video = new Video();
        video.setPath("/sdcard/record/clip.mp4");
        video.setResType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("key_video", video);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.edit_btn_music).performClick();
        activity.findViewById(R.id.btn_music_record).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        View button = activity.findViewById(R.id.edit_voice_btn);

        Thread.sleep(1000);
        long pressed = System.nanoTime();
        tap(button);
        Thread.sleep(500);
        tap(button);
        double window = (System.nanoTime() - pressed) / 1e9;
        activity.findViewById(R.id.edit_voice_confirm).performClick();
        Backend.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("AudioRecorder")));

        File[] voice = new File(StoragePaths.newAudioPath()).getParentFile().listFiles((dir, name) -> name.startsWith("audio_"));
        double seconds = voice[0].length() / (44100.0 * 4);
        // The microphone is read in tenths of a second: one may be cut at each end of the press.
        assertTrue(seconds + " of " + window, seconds > 0.3 && seconds < window + 0.2);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }
}

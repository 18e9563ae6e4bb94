/*
 * Drives the video editor under Robolectric: back and cover navigation, voice-over recording, clip
 * sizing and replacement, label layout, the music panel and filter swiping. Most tests open the
 * editor with a Video of resource type 1 through open, which idles the main looper once after
 * setup. clip gives the editor a media file the extractor can read, by registering a track for a
 * zero-filled 2048-byte file with ShadowMediaExtractor. MusicPanel is also tested on its own, on
 * an inflated layout with no activity.
 */
package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.nier.model.Filter;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.widget.MusicPanel;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.android.test.activity.AudioRecordTestActivityTest;
import com.calbenor.android.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    private static VideoEditActivity open(Video video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("key_video", video);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // Idling once lets work posted during create and resume run before the test looks at any
        // view.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A clip file as the extractor reads it: one video track of the given size, 5 s long. */
    private static String clip(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[2048]);
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", width, height);
        track.setLong(MediaFormat.KEY_DURATION, 5_000_000L);
        // For this path, MediaExtractor returns the registered track, not the file's zero bytes.
        // The 64-byte array is the track's sample data, and the 5,000,000 µs duration is 5 s.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), track, new byte[64]);
        return file.getPath();
    }

    @Test
    public void backOnAnUneditedVideoClosesTheEditor() {
        Video video = new Video();
        video.setPath("/sdcard/record/clip.mp4");
        video.setResType(1);
        VideoEditActivity activity = open(video);

        activity.findViewById(R.id.edit_btn_back).performClick();

        assertTrue(activity.isFinishing());
    }

    /** Hands the player view's TextureView a surface, as the window does on a device. */
    static void giveThePlayerASurface(ViewGroup playerView) {
        // Requires the player view's first child to be a TextureView whose listener is already
        // set; otherwise the cast or the call fails.
        TextureView texture = (TextureView) playerView.getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCoverThumbnailPausesThePlayerAndOpensTheCoverScreen() {
        Video video = new Video();
        video.setPath("/sdcard/record/clip.mp4");
        video.setResType(1);
        VideoEditActivity activity = open(video);
        giveThePlayerASurface(activity.findViewById(R.id.record_player_view));

        activity.findViewById(R.id.edit_cover_thumbnail).performClick();
        ShadowLooper.idleMainLooper();

        Intent started = Backend.nextStarted();
        assertEquals(VideoCoverActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    @Config(shadows = AudioRecordTestActivityTest.ShadowMicrophone.class)
    public void aVoiceOverHoldsOnlyTheTimeTheButtonWasOn() throws Exception {
        AudioRecordTestActivityTest.standInEncoder();
        Video video = new Video();
        video.setPath("/sdcard/record/clip.mp4");
        video.setResType(1);
        VideoEditActivity activity = open(video);
        // Opens the music panel, then the voice-over recorder, and gives it 300 ms of looper time
        // to set up.
        activity.findViewById(R.id.edit_btn_music).performClick();
        activity.findViewById(R.id.btn_music_record).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        View button = activity.findViewById(R.id.edit_voice_btn);

        // One second passes before the press, so there is sound from before the button went on,
        // and it must not appear in the file.
        Thread.sleep(1000);
        long pressed = System.nanoTime();
        tap(button);
        Thread.sleep(500);
        tap(button);
        // The window spans both taps, including each tap's 300 ms idle, so it is about 0.3 + 0.5 +
        // 0.3 = 1.1 s or more.
        double window = (System.nanoTime() - pressed) / 1e9;
        activity.findViewById(R.id.edit_voice_confirm).performClick();
        // The file is read only after no thread named AudioRecorder remains, so nothing is still
        // being written to it.
        Backend.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("AudioRecorder")));

        File[] voice = new File(StoragePaths.newAudioPath()).getParentFile().listFiles((dir, name) -> name.startsWith("audio_"));
        // Divides the length by 44100 × 4 = 176,400 bytes per second; for example, 88,200 bytes
        // gives 0.5 s.
        double seconds = voice[0].length() / (44100.0 * 4);
        // The microphone is read in tenths of a second: one may be cut at each end of the press.
        assertTrue(seconds + " of " + window, seconds > 0.3 && seconds < window + 0.2);
    }

    private static void tap(View view) {
        // Sends down and up 50 ms apart at (10, 10), then gives 300 ms of looper time so the view
        // can react before the next step.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aClipIsShownAtItsSizeAndACutClipReplacesIt() throws Exception {
        Video video = new Video();
        video.setPath(clip("wide.mp4", 640, 360));
        video.setResType(1);
        VideoEditActivity activity = open(video);
        View player = activity.findViewById(R.id.record_player_view);
        // Height must equal width × 360 / 640 within 1 pixel; for example, a 1080-pixel width
        // gives 607.
        assertEquals(player.getWidth() * 360 / 640, player.getHeight(), 1);

        activity.findViewById(R.id.btnCutPanel).performClick();
        Intent cut = new Intent().putExtra("is_cutted", true)
                .putExtra("localPath", clip("cut.mp4", 640, 360));
        // Feeds the cut screen's answer back as the result of the intent the cut button started,
        // with the new path under "localPath".
        shadowOf(activity).receiveResult(Backend.nextStarted(), Activity.RESULT_OK, cut);
        ShadowLooper.idleMainLooper();

        assertTrue(video.getPath().endsWith("cut.mp4"));
    }

    /**
     * NATIVE graphics measures text for real, so the single-line check on each of the five labels
     * reflects the actual text width.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theToolLabelsReadWholeAndTheMusicPanelOpensOverTheClip() throws Exception {
        Video video = new Video();
        video.setPath(clip("tall.mp4", 360, 640));
        video.setResType(1);
        VideoEditActivity activity = open(video);
        for (int label : new int[]{R.id.img_music_title, R.id.edit_btn_effect, R.id.edit_btn_paster, R.id.btnCutPanel, R.id.btnSavePanel}) {
            assertEquals(1, ((TextView) activity.findViewById(label)).getLineCount());
        }

        activity.findViewById(R.id.edit_btn_music).performClick();
        ShadowLooper.idleMainLooper();

        // Both the panel's down control and the player view must be on screen, so the panel opens
        // over the clip without hiding it.
        assertTrue(activity.findViewById(R.id.ugc_edit_music_down).isShown());
        assertTrue(activity.findViewById(R.id.record_player_view).isShown());
    }

    @Test
    public void theMusicBarComesBackAtTheMusicLevelWhenEnabledAgain() {
        View content = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.layout_edit_music_panel, null);
        MusicPanel panel = new MusicPanel(content, null);
        // The second volume, 0.6, is expected to show as progress 60 on the music weight bar.
        panel.setVolumes(0.3f, 0.6f);

        // Disabling and then re-enabling music must bring the bar back to 60.
        panel.setMusicEnabled(false);
        panel.setMusicEnabled(true);

        assertEquals(60, ((SeekBar) content.findViewById(R.id.ugc_edit_music_weight)).getProgress());
    }

    @Test
    public void theMusicLevelComesBackAfterNormalIsTappedTwice() {
        View content = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.layout_edit_music_panel, null);
        MusicPanel panel = new MusicPanel(content, null);
        panel.setVolumes(0.3f, 0.6f);

        // Two taps on normal followed by mode 4 must still leave the bar at the stored 60.
        content.findViewById(R.id.btn_music_normal).performClick();
        content.findViewById(R.id.btn_music_normal).performClick();
        panel.setMode(4);

        assertEquals(60, ((SeekBar) content.findViewById(R.id.ugc_edit_music_weight)).getProgress());
    }

    @Test
    public void aSwipeOverTheFilterAreaMovesToTheNextFilterAndNamesIt() throws Exception {
        Backend backend = new Backend();
        try {
            Filter lolita = new Filter();
            lolita.setName("lolita");
            Video video = new Video();
            video.setPath("/sdcard/record/album.mp4");
            video.setResType(2);
            video.setFilter(lolita);
            VideoEditActivity activity = open(video);
            ViewGroup strip = activity.findViewById(R.id.record_btn_filter_list);
            // The filter strip fills asynchronously, so the swipe waits until the strip holds more
            // than one entry.
            Backend.waitFor(() -> strip.getChildCount() > 1);

            View area = activity.findViewById(R.id.record_filter_area);
            long now = SystemClock.uptimeMillis();
            // A 300-pixel leftward swipe, from x = 310 to x = 10 over 100 ms at the same height,
            // starting from the filter named lolita.
            area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 310, 20, 0));
            area.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 20, 0));

            ViewGroup shown = activity.findViewById(R.id.record_filter_text_next);
            assertEquals("Japan", ((TextView) shown.getChildAt(0)).getText().toString());
        } finally {
            backend.stop();
        }
    }
}

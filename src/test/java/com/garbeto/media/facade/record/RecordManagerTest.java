package com.garbeto.media.facade.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ali.android.record.controller.module.view.CameraPreview;
import com.ali.android.record.helper2.MagicCameraController;
import com.ali.android.record.listener.RecordListener;
import com.ali.android.record.nier.model.Clip;
import com.ali.android.record.nier.model.Video;
import com.calbenor.android.testing.Backend;
import com.garbeto.media.nier.report.ReportCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {
    private final List<String> events = new ArrayList<>();
    private String output;

    private MagicCameraController controllerWithClips(File... files) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MagicCameraController controller = new MagicCameraController(
                new CameraPreview(new FrameLayout(app), new Video()).getCameraView());
        controller.addListener(new RecordListener() {
            public void onRecordStarted() { }
            public void onRecordStopped(boolean success) { }
            public void onClipsDeleted() { }
            public void onReachMaxDuration() { }
            public void onClipsEmpty() { events.add("empty"); }
            public void onMuxStart() { events.add("mux start"); }
            public void onMuxProgress(float progress) { }
            public void onRecordFinished(String videoPath, String audioPath, long duration) {
                events.add("mux finished");
                output = videoPath;
            }
            public void onMuxError(int errorCode) { events.add("mux error " + errorCode); }
            public void onRecordError(int errorCode) { }
            public void onPlayFinished() { }
            public void onDurationChanged(long totalDuration) { }
        });
        List<Clip> clips = new ArrayList<>();
        for (File file : files) {
            Clip clip = new Clip();
            clip.setPath(file.getPath());
            clip.setDuration(3000);
            clips.add(clip);
        }
        controller.setClips(clips);
        return controller;
    }

    private static File clipFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        return file;
    }

    @Test
    public void aRecordedClipIsCombinedIntoTheOutputAndReported() throws Exception {
        File file = clipFile("clip0.mp4");
        MagicCameraController controller = controllerWithClips(file);

        controller.combine();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[mux start, mux finished]", events.toString());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(output).toPath()));
        String report = ReportCollector.getInstance().generateReportAndClear(RuntimeEnvironment.getApplication());
        assertTrue(report, report.contains("3000;"));
    }

    /** A recorded clip as the extractor reads it: one video and one audio track of 1 s, four samples each. */
    private static File recordedClip(String name, byte sample) throws Exception {
        File file = clipFile(name);
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 360, 640);
        video.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        audio.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        byte[] data = new byte[64];
        Arrays.fill(data, sample);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), video, data);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), audio, data);
        return file;
    }

    /** As a device's extractor does, advance answers false once the last sample is read. */
    @Implements(MediaExtractor.class)
    public static class ShadowEndingExtractor extends ShadowMediaExtractor {
        @Implementation
        protected boolean advance() {
            super.advance();
            return readSampleData(ByteBuffer.allocate(1024), 0) >= 0;
        }
    }

    @Test
    @Config(shadows = ShadowEndingExtractor.class)
    public void severalClipsAreJoinedIntoOneOutput() throws Exception {
        MagicCameraController controller = controllerWithClips(recordedClip("a.mp4", (byte) 7), recordedClip("b.mp4", (byte) 9));

        controller.combine();
        Backend.waitFor(() -> events.size() > 1);

        assertEquals("[mux start, mux finished]", events.toString());
        byte[] joined = Files.readAllBytes(new File(output).toPath());
        assertTrue(new String(joined, "ISO-8859-1").contains("\u0009\u0009\u0009\u0009"));
    }

    /** Storage that is slow to open the second clip, as a busy card is. */
    @Implements(MediaExtractor.class)
    public static class ShadowSlowSecondClipExtractor extends ShadowEndingExtractor {
        @Implementation
        protected void setDataSource(String path) {
            if (path.endsWith("slow.mp4")) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            super.setDataSource(path);
        }
    }

    @Test
    @Config(shadows = ShadowSlowSecondClipExtractor.class)
    public void aClipThatIsSlowToOpenStillReachesTheJoinedOutput() throws Exception {
        MagicCameraController controller = controllerWithClips(recordedClip("fast.mp4", (byte) 7), recordedClip("slow.mp4", (byte) 9));

        controller.combine();
        Backend.waitFor(() -> events.size() > 1);

        assertEquals("[mux start, mux finished]", events.toString());
        byte[] joined = Files.readAllBytes(new File(output).toPath());
        assertTrue(new String(joined, "ISO-8859-1").contains("\u0009\u0009\u0009\u0009"));
    }

    @Test
    public void undoingTheLastClipDeletesItsFileAndReportsNoClipsLeft() throws Exception {
        File file = clipFile("clip1.mp4");
        MagicCameraController controller = controllerWithClips(file);

        controller.deleteLastClip();

        assertFalse(file.exists());
        assertTrue(controller.getClips().isEmpty());
        assertEquals("[empty]", events.toString());
    }
}

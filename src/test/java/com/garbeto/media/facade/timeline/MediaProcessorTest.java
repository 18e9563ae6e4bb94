/*
 * Runs MediaProcessor under Robolectric on a four-byte file that the shadowed extractor reads as a
 * one-second video. The processor gets a SpeedCurve starting at 200_000 and no render tasks. The
 * test checks that the listener sees a start and then a report naming the output path, and that
 * the output file exists. Callbacks append to a synchronized list that the test thread polls.
 */
package com.garbeto.media.facade.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.calbenor.android.testing.Backend;
import com.garbeto.media.facade.record.RecordManagerTest;
import com.garbeto.media.nier.report.MediaTrackInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaProcessorTest {

    /** A clip the extractor reads as one video track of 1 s; the file itself only has to exist. */
    private static void videoTrack(String path) {
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 360, 640);
        video.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        // Keyed by the path's DataSource, so any extractor later set to that path finds this
        // track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[64]);
    }

    @Test
    @Config(shadows = RecordManagerTest.ShadowEndingExtractor.class)
    public void aVideoWithARepeatEffectIsKeptAndReportedWhenItsTranscodeEnds() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "edited.mp4");
        Files.write(source.toPath(), new byte[]{1, 2, 3, 4});
        File output = new File(dir, "published.mp4");
        videoTrack(source.getPath());
        // The output gets the same track, so reading the finished file back also finds a
        // one-second video.
        videoTrack(output.getPath());
        List<String> events = Collections.synchronizedList(new ArrayList<>());

        MediaProcessor processor = new MediaProcessor(RuntimeEnvironment.getApplication());
        SpeedCurve repeat = new SpeedCurve();
        repeat.setStartTime(200_000L);
        processor.setSpeedCurve(repeat);
        processor.setRenderTasks(new ArrayList<>());
        processor.setSourcePath(source.getPath());
        processor.setOutputPath(output.getPath());
        processor.setListener(new MediaProcessor.Listener() {
            public void onSuccess() { events.add("started"); }
            public void onError(int error) { events.add("error " + error); }
            public void onReport(MediaTrackInfo info) { events.add("report " + info.getDestFilePath()); }
            public void onCancel() { events.add("cancel"); }
            public void onProgress(int progress) { }
        });
        processor.process();
        // Returns once a second event follows the start; an error or cancel in that place fails
        // the exact comparison below.
        Backend.waitFor(() -> events.size() > 1);

        // Comparing the whole list checks order too: the start comes first, and nothing else has
        // been added by then.
        assertEquals("[started, report " + output.getPath() + "]", events.toString());
        assertTrue(output.exists());
    }
}

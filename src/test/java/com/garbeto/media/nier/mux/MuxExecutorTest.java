/*
 * Checks that joining two video-only clips into an output path whose parent folder does not exist
 * ends in one error callback and no finish callback. silentClip writes a small file to the app
 * cache folder, registers a fake video track for that path with Robolectric's
 * ShadowMediaExtractor, and wraps the path in PeriodArgs. The listener records events into a
 * synchronized list, the test waits for the first event, then compares the whole list.
 */
package com.garbeto.media.nier.mux;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import com.calbenor.android.testing.Backend;
import com.garbeto.media.facade.record.RecordManagerTest;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MuxExecutorTest {

    /** A silent clip: one video track of 1 s, four samples. */
    private static MuxExecutor.PeriodArgs silentClip(String name) throws Exception {
        // The file is written so that the path exists on disk; its track comes from the shadow
        // registration below, not from these bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 360, 640);
        video.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        // The track is keyed by the DataSource built from the same path string, so an extractor
        // opened on file.getPath() finds it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), video, new byte[64]);
        return MuxExecutor.PeriodArgs.builder().filePath(file.getPath()).startTime(-1).endTime(-1).build();
    }

    /**
     * Swaps in the extractor shadow defined in RecordManagerTest for this test only.
     */
    @Test
    @Config(shadows = RecordManagerTest.ShadowEndingExtractor.class)
    public void joiningSilentClipsIntoAFolderThatIsMissingReportsAnError() throws Exception {
        // The "gone" folder is never created under the cache folder, so the output's parent is
        // missing.
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone/joined.mp4");
        // Synchronized so the listener can add from any thread while the test polls it.
        List<String> events = Collections.synchronizedList(new ArrayList<>());

        MuxExecutor.execute(MuxExecutor.MuxArgs.builder()
                        .videos(Arrays.asList(silentClip("s1.mp4"), silentClip("s2.mp4")))
                        .outputPath(output.getPath())
                        .build(),
                new MuxPipeline.PipelineListener() {
                    public void onStart() { }
                    public void onFinish(boolean cancelled) { events.add("finish"); }
                    public void onProgress(float progress) { }
                    public void onError(int code) { events.add("error " + code); }
                });
        Backend.waitFor(() -> !events.isEmpty());

        // Comparing the whole list requires exactly one event, the error with code 70007; a
        // recorded "finish" would fail it.
        assertEquals("[error 70007]", events.toString());
    }
}

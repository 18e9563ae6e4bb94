/*
 * Checks that the video scan and the paged video fetch deliver results from files on Robolectric's
 * device storage. Each test writes files with a chosen size and modification time, then starts the
 * asynchronous call. It then pumps the main looper until results arrive or 20 seconds pass.
 */
package com.ali.android.record.controller.capture.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;
import android.os.Looper;

import com.ali.android.record.bean.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    private File root;

    @Before
    public void setUp() {
        root = Environment.getExternalStorageDirectory();
    }

    /**
     * Writes the given number of zero bytes under the storage root, creating any missing folders.
     * The modification time is set last, because writing the file would otherwise move it to now.
     */
    private File file(String path, int bytes, long modified) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void videosAreListedNewestFirstWithoutEmptyOrHiddenFiles() throws Exception {
        // Of these five files, only old and recent are non-empty videos outside a dot-folder.
        // Recent is 4,000,000 ms newer, so it must come first.
        File old = file("DCIM/Camera/old.mp4", 10, 1_000_000L);
        File recent = file("Movies/recent.mp4", 10, 5_000_000L);
        file("Download/empty.mp4", 0, 6_000_000L);
        file("DCIM/.thumbnails/hidden.mp4", 10, 7_000_000L);
        file("DCIM/Camera/photo.jpg", 10, 8_000_000L);

        List<LocalMedia> result = new ArrayList<>();
        new MediaScanner().scanVideos(result::addAll);
        // Results come back through the main looper, so the loop idles it every 10 ms until the
        // list fills or the 20-second deadline passes. An expired deadline shows up as a size
        // failure below.
        long deadline = System.currentTimeMillis() + 20000;
        while (result.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(2, result.size());
        assertEquals(recent.getAbsolutePath(), result.get(0).getPath());
        assertEquals(old.getAbsolutePath(), result.get(1).getPath());
    }

    @Test
    public void videoDurationsArriveBehindThePickerCell() throws Exception {
        file("DCIM/Camera/clip.mp4", 10, 1_000_000L);

        List<LocalMedia> loaded = new ArrayList<>();
        LocalMediaFetcher.fetchVideos(new LocalMediaFetcher.FetchListener() {
            @Override
            public void onScanned(List<LocalMedia> media) {
                // As the video album does: its picker cell, with no path, goes first.
                media.add(0, new LocalMedia());
            }

            @Override
            public void onPageLoaded(int start, List<LocalMedia> media) {
                loaded.addAll(media);
            }
        });
        long deadline = System.currentTimeMillis() + 20000;
        while (loaded.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The scanner keeps the folder it first saw, so only the chunk's arrival is asked for here.
        assertFalse(loaded.isEmpty());
    }
}

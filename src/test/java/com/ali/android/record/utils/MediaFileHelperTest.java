/*
 * Moves a freshly composed 100-byte video into the ws_publish workspace through MediaFileHelper.
 * It then checks where the file landed, that all its bytes arrived, and that the source is gone.
 * The move reports back through a callback, which the test waits for by polling.
 */
package com.ali.android.record.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MediaFileHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void composedVideoIsMovedIntoTheWorkspace() throws Exception {
        StoragePaths.setWorkspace("ws_publish");
        File composed = folder.newFile("out_123.mp4");
        try (FileOutputStream out = new FileOutputStream(composed)) {
            out.write(new byte[100]);
        }
        // The destination is derived from the source path; the test only relies on it lying under
        // the workspace's subdirectory.
        String target = MediaFileHelper.buildUploadPath(composed.getAbsolutePath());
        // An AtomicReference, so that a result set on another thread is seen by this one.
        AtomicReference<String> result = new AtomicReference<>();

        MediaFileHelper.moveVideo(composed.getAbsolutePath(), target, new MediaFileHelper.TaskCallback() {
            @Override
            public void onSuccess() {
                result.set("moved");
            }

            @Override
            public void onFailure() {
                result.set("failed");
            }
        });
        // Polls for up to 20 s. Each pass idles the main looper so a callback posted there can
        // run, then sleeps 10 ms to give worker threads time. If the deadline passes, result stays
        // null and the first assertion fails.
        long deadline = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("moved", result.get());
        assertTrue(target.startsWith(StoragePaths.getWorkspaceSubdir("ws_publish")));
        assertEquals(100, new File(target).length());
        assertFalse(composed.exists());
    }
}

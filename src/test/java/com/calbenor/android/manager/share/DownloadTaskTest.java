package com.calbenor.android.manager.share;

import static org.junit.Assert.assertArrayEquals;

import android.os.Environment;

import com.calbenor.android.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void aVideoIsDownloadedToTheSharePath() throws Exception {
        Backend backend = new Backend();
        try {
            // The free space check before the download reads the data partition.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
            File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VMATE_v1.mp4");

            File file = new DownloadTask(backend.url("/files/clip.mp4"), target.getPath(), null).download();

            assertArrayEquals(Okio.buffer(Okio.source(new URL(backend.url("/files/clip.mp4")).openStream())).readByteArray(),
                    Files.readAllBytes(file.toPath()));
        } finally {
            backend.stop();
        }
    }
}

/*
 * Feeds ImageCompressor a .jpg file holding plain text. Checks that the failure reaches onError
 * with the file's path while onComplete still arrives, with the original path standing in as the
 * compressed one.
 */
package com.ali.android.record.helper;

import static org.junit.Assert.assertEquals;

import com.ali.android.record.bean.LocalMedia;
import com.calbenor.android.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Native graphics mode runs real image decoding, so the text bytes fail to decode instead of
 * producing a placeholder bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anUnreadablePictureIsReportedAndTheBatchStillCompletes() throws Exception {
        File notAnImage = folder.newFile("broken.jpg");
        Files.write(notAnImage.toPath(), "not a picture".getBytes());
        ArrayList<LocalMedia> medias = new ArrayList<>();
        medias.add(new LocalMedia(notAnImage.getAbsolutePath(), 0));
        ArrayList<String> errors = new ArrayList<>();
        ArrayList<LocalMedia> completed = new ArrayList<>();

        ImageCompressor.compressAsync(medias, new ImageCompressor.CompressCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(String path, String error) {
                errors.add(path);
            }

            @Override
            public void onComplete(ArrayList<LocalMedia> compressMedia) {
                completed.addAll(compressMedia);
            }
        });
        // onComplete is the end signal; waiting on it keeps the error assertion from racing the
        // compressor.
        Backend.waitFor(() -> !completed.isEmpty());

        assertEquals(notAnImage.getAbsolutePath(), errors.get(0));
        // The failed media is still returned, with its compress path set to its source path.
        assertEquals(notAnImage.getAbsolutePath(), completed.get(0).getCompressPath());
    }
}

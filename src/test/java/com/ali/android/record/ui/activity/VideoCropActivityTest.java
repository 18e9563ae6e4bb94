/*
 * Checks two edge cases of the crop screen: a source path that does not exist, and confirming a
 * crop of an empty temporary file. The screen takes the path under "localPath" and a 20,000 ms
 * duration under "key_duration".
 */
package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.ali.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCropActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aMissingVideoClosesTheCropScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCropActivity.class)
                .putExtra("localPath", "/sdcard/DCIM/gone.mp4")
                .putExtra("key_duration", 20000L);

        // Only create() runs, since the screen is expected to show the missing-file toast and
        // finish itself during creation.
        Activity activity = Robolectric.buildActivity(VideoCropActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.lf_ugc_album_file_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmingTheCropShowsOneLoadingAnimation() throws Exception {
        // Reports 1,000,000 total, free and available blocks for the data directory and grants
        // storage writes, so neither a space check nor a permission check stops the crop.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCropActivity.class)
                .putExtra("localPath", folder.newFile("clip.mp4").getPath())
                .putExtra("key_duration", 20000L);
        Activity activity = Robolectric.buildActivity(VideoCropActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // After a single confirm, the loading container must hold exactly one child, so a second
        // animation view added on top would fail this test.
        activity.findViewById(R.id.ugc_album_crop_confirm).performClick();

        ViewGroup loading = activity.findViewById(R.id.loading_lottie);
        assertEquals(1, loading.getChildCount());
    }
}

/*
 * A Robolectric test that the crop screen closes itself with a file-not-found toast when its
 * localPath extra names a file that does not exist on the host.
 */
package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ali.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoCropActivityTest {

    @Test
    public void aMissingVideoClosesTheCropScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCropActivity.class)
                .putExtra("localPath", "/sdcard/DCIM/gone.mp4")
                .putExtra("key_duration", 20000L);

        // Only create runs, not the full setup, so the activity has to be finishing and the toast
        // must already be shown right after onCreate.
        Activity activity = Robolectric.buildActivity(VideoCropActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.lf_ugc_album_file_not_exist), ShadowToast.getTextOfLatestToast());
    }
}

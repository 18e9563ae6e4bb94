/*
 * Drives CropActivity from start to finish. A 200 by 120 JPEG written to the cache directory is
 * the source, a file URI under the output extra is the target, and the submit button is pressed.
 * The test then polls until the activity finishes and checks for RESULT_OK and an image that
 * decodes at the output. The Os.dup shadow applies to the whole class through @Config.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.system.Os;

import com.calbenor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CropActivityTest.ShadowOsDup.class)
public class CropActivityTest {

    @Test
    public void submitWritesTheCropToTheOutputUriAndReturnsOk() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "avatar_source.jpg");
        try (FileOutputStream os = new FileOutputStream(source)) {
            Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        File output = new File(dir, "avatar_crop.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .setData(Uri.fromFile(source))
                .putExtra("output", Uri.fromFile(output));
        // visible() is added to setup, so the activity is also made visible before the button is
        // pressed.
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().visible().get();

        activity.findViewById(R.id.btnCropSubmit).performClick();
        // Runs up to 1000 rounds of 20 ms, about twenty seconds, and idles the main looper each
        // round so work posted back to it runs. Finishing marks that the result has been set.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // decodeFile gives null for a file it cannot read, which would end the test here with an
        // exception.
        assertTrue(BitmapFactory.decodeFile(output.getPath()).getWidth() > 0);
    }

    /** Robolectric leaves Os.dup (which ExifInterface calls on a seekable descriptor) without a body; it answers null. */
    @Implements(Os.class)
    public static class ShadowOsDup {
        @Implementation
        protected static FileDescriptor dup(FileDescriptor fd) {
            // Hands back the same descriptor, so ExifInterface reads through the original one.
            return fd;
        }
    }
}

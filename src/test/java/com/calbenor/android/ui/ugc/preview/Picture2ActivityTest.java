/*
 * Opens Picture2Activity through NavigationUtils.openPicturePreview and checks two taps. The
 * change button shows a picker dialog whose second item starts the gallery for a result, and a tap
 * on the picture finishes the activity once the looper has run for a second. open initialises
 * AppContext, lets the helper start the preview for an image URL and a source ImageView, then
 * builds the activity from the captured intent.
 */
package com.calbenor.android.ui.ugc.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import android.widget.ImageView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.Backend;
import com.calbenor.base.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Picture2ActivityTest {

    private Picture2Activity open(Application app) {
        AppContext.init(app);
        NavigationUtils.openPicturePreview(app, "http://files/a.jpg", new ImageView(app), true);
        Intent started = Backend.nextStarted();
        return Robolectric.buildActivity(Picture2Activity.class, started).setup().get();
    }

    @Test
    public void tapToChangeOffersThePickerAndTheGalleryOpensForAResult() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted before opening, so any check for it on this path passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Picture2Activity activity = open(app);

        // Drops the intents started while opening, so the next started activity is the one
        // launched from the picker item.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.tap_to_change_avatar).performClick();
        // Runs posted work so the dialog is showing before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item index 1 must be the gallery entry, and clicking it must start an activity for
        // result with request code 101.
        assertEquals(app.getString(R.string.avatar_choose_gallery), shadowOf(picker).getItems()[1]);
        shadowOf(picker).clickOnItem(1);

        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aTapOnThePictureClosesThePreviewAfterTheFade() {
        Picture2Activity activity = open(RuntimeEnvironment.getApplication());

        activity.findViewById(R.id.pic).performClick();
        // Advances the main looper's clock by one second, long enough for the fade to end and the
        // finish to run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(activity.isFinishing());
    }
}

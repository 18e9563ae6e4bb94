/*
 * Checks that picking the gallery entry of the avatar chooser dialog starts an image pick for a
 * result. A bare Activity hosts the dialog, and the shadow activity records the started intent and
 * its request code for the assertions.
 */
package com.calbenor.android.avatar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AvatarChooserTest {

    @Test
    public void galleryChoiceOpensThePickerForAnImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AlertDialog dialog = (AlertDialog) AvatarChooser.show(activity);
        // Index 1 is the second entry in the dialog's list, the one this test treats as the
        // gallery.
        shadowOf(dialog).clickOnItem(1);

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals("image/*", pick.intent.getType());
    }
}

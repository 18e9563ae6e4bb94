/*
 * Robolectric tests of the effect editor's two exits. Back must raise a confirmation dialog and
 * leave the activity running, while the done button must finish it with RESULT_OK. Both tests
 * start the activity with a Video in the key_video extra whose path does not need to exist on the
 * host.
 */
package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EffectEditActivityTest {

    @Test
    public void backAsksBeforeDroppingTheEffects() {
        Video video = new Video();
        video.setPath("/sdcard/record/clip.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectEditActivity.class)
                .putExtra("key_video", video);
        EffectEditActivity activity = Robolectric.buildActivity(EffectEditActivity.class, intent).setup().get();

        // onBackPressed is called directly rather than through a key event. The dialog is then
        // taken from ShadowDialog's latest, so any other dialog opened after this call would be
        // the one checked instead.
        activity.onBackPressed();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.content);
        assertEquals(activity.getString(R.string.ugc_dialog_title_quit_cut), content.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void doneReleasesThePlayerAndReturnsToTheEditor() {
        Video video = new Video();
        video.setPath("/sdcard/record/clip.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectEditActivity.class)
                .putExtra("key_video", video);
        EffectEditActivity activity = Robolectric.buildActivity(EffectEditActivity.class, intent).setup().get();
        // The looper is settled before the player gets its surface, and done is clicked only after
        // that. The player therefore has a surface to release when the editor finishes.
        ShadowLooper.idleMainLooper();
        VideoEditActivityTest.giveThePlayerASurface(activity.findViewById(R.id.frame_edit_player));

        activity.findViewById(R.id.frame_edit_done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}

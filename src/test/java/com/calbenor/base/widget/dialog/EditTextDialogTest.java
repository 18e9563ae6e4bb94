/*
 * Starts VideoEditActivity with a Video passed under key_video and taps its record_video_title
 * view to open an EditTextDialog. It then types a title and presses OK. The dialog must close, and
 * the typed text, hashtag included, must appear on the title view.
 */
package com.calbenor.base.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoEditActivity;
import com.calbenor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EditTextDialogTest {

    @Test
    public void theEditorsTitleIsTypedInTheDialogAndTakenOnOk() {
        Video video = new Video();
        video.setPath("/sdcard/record/clip.mp4");
        video.setResType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("key_video", video);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // Runs work the activity posted during setup, so the title view is ready to take the
        // click.
        ShadowLooper.idleMainLooper();
        TextView title = activity.findViewById(R.id.record_video_title);

        title.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EditTextDialog && dialog.isShowing());
        EditText field = dialog.findViewById(R.id.edit_dialog_edit_text);
        field.setText("Sunset at the pier #sea");
        // OK both closes the dialog and hands its text back to the activity, with no looper idle
        // needed in between.
        dialog.findViewById(R.id.btn_ok).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("Sunset at the pier #sea", title.getText().toString());
    }
}

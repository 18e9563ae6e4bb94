/*
 * Checks the video quality row on the settings screen. With the stored setting at 1, the row shows
 * the HD label. Picking the normal radio closes the dialog, turns high bitrate off and rewrites
 * the row's label. No backend is started, because the choice is kept locally through
 * BitrateSettings.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ali.android.record.utils.BitrateSettings;
import com.calbenor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void pickingNormalQualityStoresItAndUpdatesTheRow() {
        // The setting is stored before the activity is built so that the row's initial label is
        // known when the screen reads it.
        BitrateSettings.setBitrateSetting(1);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView selected = activity.findViewById(R.id.me_settings_bitrate_selected);
        assertEquals(activity.getString(R.string.me_page_bitrate_hd), selected.getText().toString());

        activity.findViewById(R.id.me_settings_bitrate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Radio id 1 is the normal quality.
        dialog.findViewById(1).performClick();

        // These checks follow the click with no looper idling, so the pick is stored and the label
        // is updated synchronously.
        assertFalse(dialog.isShowing());
        assertFalse(BitrateSettings.isHighBitrateEnabled());
        assertEquals(activity.getString(R.string.me_page_bitrate_normal), selected.getText().toString());
    }
}

/*
 * Robolectric tests of the two ways a home-screen shortcut to the record screen's snapshot tab
 * gets requested. The first confirms the prompt in settings and reads the result back from the
 * shadowed ShortcutManager. The second leaves the home screen idle and then looks for a launcher
 * install broadcast. Each test builds its activity and drives its main looper by hand, then checks
 * only what the shadowed system service or the application recorded.
 */
package com.ali.android.record.shortcut.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.ui.activity.MainActivity;
import com.calbenor.android.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnapshotShortcutTest {

    @Test
    public void confirmingTheSettingsPromptPinsAShortcutToTheSnapshotTab() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.add_short_cut).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btnRight is the button that confirms the prompt. Idling the main looper after the click
        // runs any work the click posted before the checks read the dialog and the pinned list.
        dialog.findViewById(R.id.btnRight).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(activity.getString(R.string.record_snapshot_title), pinned.get(0).getShortLabel().toString());
        // The two extras are compared by literal key and value, so renaming a key or a value on
        // the app side fails this test.
        Intent intent = pinned.get(0).getIntent();
        assertEquals(VideoRecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("snapshot", intent.getStringExtra("key_record_tab_type"));
        assertEquals("snapshot_home", intent.getStringExtra("key_record_shoot_type"));
    }

    @Test
    public void tenSecondsOnTheHomeScreenAskTheLauncherForTheAppShortcut() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();

        // Eleven seconds is one past the ten in the test's name, so a message posted with a
        // ten-second delay has surely run by the time the wait begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        // The request is sent from a worker thread of the deferred start tasks.
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())));
    }
}

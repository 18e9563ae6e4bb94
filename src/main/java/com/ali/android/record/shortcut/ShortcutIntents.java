/*
 * Builds the Intent a home-screen shortcut fires to open the record screen on the snapshot tab,
 * tagged with the caller's source.
 */
package com.ali.android.record.shortcut;

import android.content.Intent;

import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.calbenor.base.app.AppContext;

/**
 * Launch intents of the home-screen shortcuts. Their extras are plain strings, as pinned shortcuts
 * require; the record screen reads the tab and the source from them.
 */
public class ShortcutIntents {

    public static Intent createIntent(String source) {
        Intent intent = new Intent(AppContext.getAppContext(), VideoRecordActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK with CLEAR_TASK starts the recorder in a fresh task and drops any activities
        // left in it. NEW_TASK is also what lets it start from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("key_record_tab_type", "snapshot");
        intent.putExtra("key_record_shoot_type", source);
        return intent;
    }
}

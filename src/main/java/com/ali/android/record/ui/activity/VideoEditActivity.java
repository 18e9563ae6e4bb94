/*
 * Hosts the video editing fragment in a full-screen window. It forwards new intents and back
 * presses to the fragment, and passes key events to a volume controller before default handling.
 */
package com.ali.android.record.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ali.android.record.ui.fragment.edit.EditVideoFragment;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.hardware.VolumeController;
import com.calbenor.base.util.ScreenUtils;

public class VideoEditActivity extends BaseLifeCycleActivity {

    private VolumeController keyHandler;
    private EditVideoFragment editFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtils.setFullScreen(this);

        keyHandler = new VolumeController(this);

        editFragment = EditVideoFragment.newInstance(getIntent());
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, editFragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relies on editFragment set in onCreate; a new intent updates the existing fragment
        // rather than creating a new one.
        editFragment.handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first. If handleBackPressed returns true, the press is
        // consumed.
        if (editFragment == null || !editFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume controller gets the key first; only if it returns false does default handling
        // run.
        return keyHandler.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }

}

/*
 * Hosts a FrameEditFragment, built from the launching intent, over the whole content area of a
 * fullscreen window that keeps the screen on. The back key goes to that fragment first.
 */
package com.ali.android.record.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.ali.android.record.ui.fragment.edit.FrameEditFragment;
import com.calbenor.base.common.BaseLifeCycleActivity;

public class FrameEditActivity extends BaseLifeCycleActivity {
    private FrameEditFragment editFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        editFragment = FrameEditFragment.newInstance(getIntent());
        g().a().b(android.R.id.content, editFragment).d();
    }

    @Override
    public void onBackPressed() {
        // Before the fragment exists, the back key gets the default handling.
        if (editFragment == null) {
            super.onBackPressed();
            return;
        }

        // A false result from the fragment falls through to the default back handling. A true
        // result leaves the activity as it is.
        if (editFragment.onBackPressed() == false) {
            super.onBackPressed();
            return;
        }
    }
}

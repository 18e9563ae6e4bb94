/*
 * Full-screen, screen-on host for a PasterEditFragment created from the launching intent; back
 * presses go to the fragment instead of the activity.
 */
package com.ali.android.record.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.ali.android.record.ui.fragment.edit.PasterEditFragment;
import com.calbenor.base.common.BaseLifeCycleActivity;

public class PasterEditActivity extends BaseLifeCycleActivity {

    private PasterEditFragment editFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        editFragment = PasterEditFragment.newInstance(getIntent());

        // Each onCreate, including after recreation, commits a fresh fragment into the window
        // content, so any fragment restored there is replaced.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, editFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity here. Exit is left to the
        // fragment.
        if (editFragment != null) {
            editFragment.onBackPressed();
        }
    }
}

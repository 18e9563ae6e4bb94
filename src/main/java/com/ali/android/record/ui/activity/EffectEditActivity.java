/*
 * Full-screen host that keeps the screen on, shows an EffectEditFragment built from the launching
 * intent, and forwards back presses to it.
 */
package com.ali.android.record.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.ali.android.record.ui.fragment.edit.EffectEditFragment;
import com.calbenor.base.common.BaseLifeCycleActivity;

public class EffectEditActivity extends BaseLifeCycleActivity {

    EffectEditFragment editFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        editFragment = EffectEditFragment.newInstance(getIntent());
        // replace into android.R.id.content puts the fragment straight into the window content; on
        // recreation onCreate builds a new fragment, which replaces any restored one.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, editFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes this activity directly. The fragment
        // decides whether to leave.
        if (editFragment != null) {
            editFragment.onBackPressed();
        }
    }
}

/*
 * Runs an invite shot screen whose work sits in InviteShotController. The controller is
 * initialised from saved instance state when there is any, otherwise from the launching intent's
 * extras. It then receives pause, resume, destroy and save-state calls. With neither bundle the
 * activity finishes without creating a controller.
 */
package com.calbenor.android.wallet.activity;

import android.content.Intent;
import android.os.Bundle;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.wallet.presenter.InviteShotController;

public class InviteShotActivity extends BaseFragmentActivity {

    private InviteShotController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_shot_activity);
        // Picks the bundle before the controller exists because init needs it, and a null result
        // means there is nothing to show.
        Bundle bundle = resolveBundle(savedInstanceState);
        if (bundle == null) {
            finish();
        } else {
            controller = new InviteShotController(this);
            controller.init(bundle);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is missing when the activity finished early for lack of data
        if (controller != null) {
            controller.destroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State written here comes back as savedInstanceState, which resolveBundle prefers on
        // recreation.
        controller.saveState(outState);
    }

    /**
     * After recreation the saved bundle is used even when the intent still has extras. A fresh
     * launch with extras returns those extras, and a launch without them returns null.
     */
    private Bundle resolveBundle(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                bundle = intent.getExtras();
            } else {
                bundle = null;
            }
        }
        return bundle;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

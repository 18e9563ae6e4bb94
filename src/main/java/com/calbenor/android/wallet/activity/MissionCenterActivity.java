/*
 * Shows the mission center screen; MissionController is created once in onCreate and then told to
 * resume, pause and destroy. MissionTracker marks a page start on every resume and an end on every
 * pause, so one visit can produce several start/end pairs.
 */
package com.calbenor.android.wallet.activity;

import android.os.Bundle;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.wallet.mission.analytics.MissionTracker;
import com.calbenor.android.wallet.presenter.MissionController;

public class MissionCenterActivity extends BaseFragmentActivity {

    private MissionController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mission_center_activity);
        controller = new MissionController(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MissionTracker.trackMissionPageStart();
        controller.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MissionTracker.trackMissionPageEnd();
        controller.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.destroy();
    }
}

/*
 * Builds the mission center screen: the back button finishes the activity and the today controller
 * is created at once. resume refreshes the mission manager before the today section, and destroy
 * unregisters the today listeners.
 */
package com.calbenor.android.wallet.presenter;

import android.support.v4.app.FragmentActivity;

import com.calbenor.android.R;
import com.calbenor.android.wallet.fragment.SignInFragment;
import com.calbenor.base.account.ServiceRegistry;

/**
 * The mission center screen: today's activeness and chests on top (TodayMissionController), the
 * task list below (SignInFragment). Missions are reloaded each time the screen comes back.
 */
public class MissionController {
    private final FragmentActivity activity;
    private final TodayMissionController todayController;

    public MissionController(FragmentActivity activity) {
        this.activity = activity;
        activity.findViewById(R.id.mission_center_back).setOnClickListener(v -> activity.finish());
        todayController = new TodayMissionController(activity);
        // The list fragment is added only when the container is empty, so after recreation the
        // restored fragment is reused rather than stacked.
        if (activity.getSupportFragmentManager().findFragmentById(R.id.mission_list_container) == null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mission_list_container, new SignInFragment())
                    .commit();
        }
    }

    public void resume() {
        // The manager refresh comes first, so the today section refreshes after the mission reload
        // has been requested.
        ServiceRegistry.getMissionManager().refreshMissions();
        todayController.refresh();
    }

    public void pause() {
    }

    public void destroy() {
        todayController.unregisterListeners();
    }
}

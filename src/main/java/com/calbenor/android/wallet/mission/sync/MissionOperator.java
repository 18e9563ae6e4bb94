package com.calbenor.android.wallet.mission.sync;

import com.calbenor.base.manager.MissionService;

/**
 * Operations a mission group uses to load its missions, submit one by id and prepare one. T is the
 * type handed to the submit callback.
 */
public interface MissionOperator<T> {
    void loadGroup(MissionGroup missionGroup, MissionService.MissionResultListener missionResultCallback);

    void submitMission(String str, MissionService.MissionDataCallback<T> missionDataCallback);

    void prepareMission(String str, MissionService.MissionResultCallback missionResultCallback);
}

/*
 * Contract for a mission source: load a whole group into a result listener, submit one mission by
 * id, and prepare one mission by id.
 */
package com.calbenor.android.wallet.mission.sync;

import com.calbenor.base.manager.IMissionManager;

public interface MissionOperator<T> {
    void loadGroup(MissionGroup missionGroup, IMissionManager.MissionResultListener missionResultCallback);

    void submitMission(String str, IMissionManager.MissionDataCallback<T> missionDataCallback);

    void prepareMission(String str, IMissionManager.MissionIdCallback missionResultCallback);
}

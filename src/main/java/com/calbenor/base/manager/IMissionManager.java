/*
 * Contract for the mission service. Missions are added or updated as MissionProcessors, looked up
 * by a type string, and listed as real, daily bonus and achievement missions. Ids, data and
 * results arrive through callbacks and listeners rather than as return values, so callers must not
 * expect them synchronously.
 */
package com.calbenor.base.manager;

import com.calbenor.base.model.mission.ActivenessMission;
import com.calbenor.base.model.mission.BonusMission;
import com.calbenor.base.model.mission.MissionMiscConfig;
import com.calbenor.base.model.mission.MissionNode;
import com.calbenor.base.model.mission.MissionProcessor;
import com.calbenor.base.model.mission.RealMission;

import java.util.List;

/**
 * The wallet missions: the service registered under this class in ServiceRegistry.
 */
public interface IMissionManager {

    void addMission(MissionProcessor processor);

    void updateMission(MissionProcessor mission, boolean sync);

    void loadMissionId(String type, MissionIdCallback callback);

    void refreshMissions();

    void reloadMission(String name);

    MissionNode getMission(String type);

    List<RealMission> getMissionList();

    <T> void fetchMissionData(String type, MissionDataCallback<T> callback);

    List<BonusMission> getDailyMissions();

    List<ActivenessMission> getAchievements();

    /**
     * Adds a listener to the group of the type.
     */
    void addResultListener(String typeName, MissionResultListener callback);

    /**
     * Removes a listener added with addResultListener.
     */
    void removeResultListener(String typeName, MissionResultListener callback);

    boolean isCompleted(String typeName);

    boolean isClaimed(String typeName);

    MissionMiscConfig getMiscConfig();

    interface MissionIdCallback {
        void onMissionId(String name);
    }

    interface MissionResultListener {
        void onSuccess(String name);

        void onFailure(String name);
    }

    /**
     * T is chosen by the caller of fetchMissionData and is not checked, so a wrong type shows up
     * as a ClassCastException only where the caller uses data.
     */
    interface MissionDataCallback<T> {
        void onData(T data);

        void onError(Throwable error);
    }
}

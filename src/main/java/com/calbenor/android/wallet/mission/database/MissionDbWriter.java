/*
 * Runs every mission counter change on one background thread, and each task opens its own
 * MissionDao and closes it when done. initMission and recordProgress first create the user's row
 * if it is missing. recordProgress then bumps the task's counter, reads it back and checks it
 * against the mission's step thresholds, which decide when to request a mission id and when to
 * reset the counter. Because the executor has a single thread, tasks run one at a time in
 * submission order.
 */
package com.calbenor.android.wallet.mission.database;

import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.model.mission.RealMission;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MissionDbWriter {

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void initMission(String userId) {
        // An empty user id is dropped before any work is queued.
        if (CollectionUtils.isEmpty(userId)) return;
        executor.execute(() -> {
            try {
                MissionDao dao = new MissionDao(AppContext.getAppContext());
                if (!dao.hasMission(userId)) {
                    dao.addMission(userId);
                }
                dao.close();
            } catch (Throwable t) {
                logError(t);
            }
        });
    }

    /**
     * @param userId  用户userId
     * @param jobName 增加列明
     */
    public static void recordProgress(String userId, String jobName) {
        // Shorthand with no callback, for callers that only need the count recorded.
        recordProgress(userId, jobName, null);
    }

    /**
     * @param userId  用户userId
     * @param jobName 增加列明
     */
    public static void recordProgress(String userId, String jobName, MissionCallback callback) {
        if (CollectionUtils.isEmpty(userId) || CollectionUtils.isEmpty(jobName)) return;
        executor.execute(() -> {
            try {
                MissionDao dao = new MissionDao(AppContext.getAppContext());
                if (!dao.hasMission(userId)) {
                    dao.addMission(userId);
                }
                dao.incrementCounter(userId, jobName);
                int counter = dao.getCounter(userId, jobName);
                // The step list holds the counter values at which a mission id is requested.
                RealMission mission = (RealMission) ServiceRegistry.getMissionManager().getMission(jobName);
                if (!CollectionUtils.isEmpty(mission.getStepInfo())) {
                    int missionSize = mission.getStepInfo().size();
                    for (int i = 0; i != missionSize; i++) {
                        // With steps [3, 5, 10] and a new count of 5, index 1 matches,
                        // loadMissionId runs once and the loop stops; a count of 4 matches
                        // nothing.
                        if (counter == mission.getStepInfo().get(i)) {
                            //触发task获取
                            ServiceRegistry.getMissionManager().loadMissionId(jobName,
                                    missionId -> {
                                        // The callback is optional and receives whatever id the
                                        // manager delivers.
                                        if (callback != null) {
                                            callback.onResult(missionId);
                                        }
                                    });
                            break;
                        }
                    }
                    //重置counter
                    if (counter >= mission.getStepInfo().get(missionSize - 1)) {
                        dao.resetCounter(userId, jobName);
                    }
                }
                dao.close();
            } catch (Throwable t) {
                logError(t);
            }
        });
    }

    /**
     * 重置
     */
    public static void resetMission() {
        executor.execute(() -> {
            try {
                MissionDao dao = new MissionDao(AppContext.getAppContext());
                dao.resetAllCounters();
                dao.close();
            } catch (Throwable t) {
                logError(t);
            }
        });
    }

    private static void logError(Throwable t) {
        Logger.debug("missionDB", t.toString());
    }

    public interface MissionCallback {

        void onResult(String missionId);

    }
}

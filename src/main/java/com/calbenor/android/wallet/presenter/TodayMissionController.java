/*
 * Keeps the today-mission panel in step with the mission manager. The constructor registers one
 * result listener for the day_1 and sign_in missions, and unregisterListeners removes it from
 * both, so the two calls must be paired. refresh inflates the panel from its ViewStub on the main
 * thread and fills it with daily missions and achievements. Later, the listener redraws both lists
 * when a mission is claimed, or moves the day progress by the mission's coin when a failure result
 * arrives for a completed RealMission.
 */
package com.calbenor.android.wallet.presenter;

import android.app.Activity;
import android.view.ViewStub;

import com.calbenor.android.R;
import com.calbenor.android.wallet.mission.view.TodayMissionView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.IMissionManager;
import com.calbenor.base.model.mission.ActivenessMission;
import com.calbenor.base.model.mission.BonusMission;
import com.calbenor.base.model.mission.MissionNode;
import com.calbenor.base.model.mission.RealMission;

import java.util.List;

public class TodayMissionController {
    IMissionManager.MissionResultListener listener = new IMissionManager.MissionResultListener() {
        @Override
        public void onSuccess(String missionId) {
            // Results can arrive before the first refresh has inflated the panel, which is why
            // both callbacks check missionView for null.
            if(ServiceRegistry.getMissionManager().isClaimed(missionId)){
                List<BonusMission> bonusMissions = ServiceRegistry.getMissionManager().getDailyMissions();
                List<ActivenessMission> sortedLivenessMissions = ServiceRegistry.getMissionManager().getAchievements();
                if(missionView != null){
                    missionView.updateMissions(bonusMissions, sortedLivenessMissions, true);
                }
            }
        }

        @Override
        public void onFailure(String missionId) {
            MissionNode mission = ServiceRegistry.getMissionManager().getMission(missionId);
            // Only a completed mission of the RealMission type moves the day progress; any other
            // node type is ignored.
            if(ServiceRegistry.getMissionManager().isCompleted(missionId) && mission instanceof RealMission && missionView != null){
                RealMission permanentMission = (RealMission)mission;
                missionView.updateDayProgress(permanentMission.getCoin());
            }
        }
    };
    private Activity activity;
    private ViewStub viewStub;
    private TodayMissionView missionView;

    public TodayMissionController(Activity activity){
        this.activity = activity;
        registerListeners();
    }

    private void inflateView(){
        viewStub = activity.findViewById(R.id.mission_today_mission_vs);
        if(viewStub != null){
            // A ViewStub replaces itself once inflated, so later refresh calls find no stub and
            // keep the first view.
            missionView = (TodayMissionView)viewStub.inflate();
        }
    }

    private void registerListeners(){
        ServiceRegistry.getMissionManager().addResultListener("day_1", listener);
        ServiceRegistry.getMissionManager().addResultListener("sign_in", listener);
    }

    public void onResume(){
    }

    public void refresh() {
        AppContext.postToMain(() -> {
            inflateView();
            // missionView is used without a null check, so the stub must exist the first time
            // refresh runs.
            missionView.updateMissions(ServiceRegistry.getMissionManager().getDailyMissions(), ServiceRegistry.getMissionManager().getAchievements(), false);
        });
    }

    public void unregisterListeners(){
        ServiceRegistry.getMissionManager().removeResultListener("day_1", listener);
        ServiceRegistry.getMissionManager().removeResultListener("sign_in", listener);
    }
}

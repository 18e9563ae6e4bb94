/*
 * Drives mission groups against the mission API: loading the task list, preparing a task and
 * submitting it. Server entries are tied to registered processors by mapping each numeric id to a
 * type name, and results are pushed back through MissionManager.updateMissions. The date scope
 * from the last successful load is sent with each later prepare and submit. API errors go to
 * MissionManager.handleError.
 */
package com.calbenor.android.wallet.mission.sync;

import android.util.SparseArray;

import com.calbenor.android.wallet.mission.api.MissionApi;
import com.calbenor.android.wallet.mission.bean.MissionData;
import com.calbenor.android.wallet.mission.bean.MissionResponse;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IMissionManager;
import com.calbenor.base.model.mission.MissionNode;
import com.calbenor.base.model.mission.RealMission;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * desc 拉取具体任务数据 任务详情 转发对应的数据缓存中
 */
public class RemoteMissionStrategy implements MissionOperator<BaseApiModel> {

  /**
   * Static, so every instance shares it; it is 0 until a load succeeds and then holds the server's
   * latest value.
   */
  private static int dateScope = 0;
  static int setDateScope (int date) {
    dateScope = date;
    return date;
  }

  /**
   * Maps server task ids to type names. Ids learned at runtime are added by convertMissions and
   * kept for this instance's lifetime.
   */
  private SparseArray<String> missionNames = new SparseArray<>();

  RemoteMissionStrategy () {
    missionNames.put(6, "praise");
    missionNames.put(7, "share");
    missionNames.put(8, "comment");
    missionNames.put(2, "produce");
    missionNames.put(1, "sign_in");
    missionNames.put(5, "consume");
    missionNames.put(3, "use_magic");
    missionNames.put(4, "use_music");
    missionNames.put(9, "flaunt");
  }

  /**
   * Works on the live stored node, so the step count raised here is the one the manager shows. An
   * unknown name returns without calling back.
   */
  @Override
  public void prepareMission(String name, IMissionManager.MissionIdCallback callback) {
    final RealMission mission = (RealMission) ServiceRegistry.getMissionManager().getMission(name);
    if (mission == null) {
      return;
    }
    MissionApi.prepare(mission.getTaskId(), dateScope, new ResponseCallback<BaseApiModel>() {
      @Override
      public void onSuccess(BaseApiModel baseApiModel) {
        if (callback != null) {
          // Progress advances only while below total and only when a callback was given; e.g. 2 of
          // 3 becomes 3 of 3, while 3 of 3 stays.
          if (mission.getCurrent() < mission.getTotal()) {
            mission.setCurrent(mission.getCurrent() + 1);
          }
          callback.onMissionId(name);
        }
      }

      @Override
      public void onError(Throwable throwable) {
        super.onError(throwable);
        reportError(throwable);
      }
    });
  }

  /**
   * A response with no data changes nothing and notifies nobody. A failed request still runs
   * updateMissions with an empty list, which leaves every processor as it was but still tells the
   * group's listeners.
   */
  @Override
  public void loadGroup(MissionGroup group, IMissionManager.MissionResultListener callback) {
    MissionApi.fetchMissions(new ResponseCallback<MissionResponse>() {
      @Override
      public void onSuccess(MissionResponse data) {
        super.onSuccess(data);
        if (data.getData() != null) {
          // Stored before the update is posted, so the next prepare or submit already sends the
          // new scope.
          setDateScope(data.getDateScope());
          ((MissionManager) ServiceRegistry.getMissionManager()).updateMissions(group, convertMissions(data.getData()));
        }
      }

      @Override
      public void onError(Throwable throwable) {
        super.onError(throwable);
        ((MissionManager)ServiceRegistry.getMissionManager()).updateMissions(group, new ArrayList<>());
      }
    });
  }

  /**
   * On success, the live node is marked status 3 and the group owning "day_1" is reloaded before
   * the callback runs. On failure, the error is reported before the callback hears of it.
   */
  @Override
  public void submitMission(String name, IMissionManager.MissionDataCallback<BaseApiModel> callback) {
    final RealMission mission = (RealMission) ServiceRegistry.getMissionManager().getMission(name);
    if (mission == null) {
      return;
    }
    MissionApi.submit(mission.getTaskId(),dateScope, new ResponseCallback<BaseApiModel>() {
      @Override
      public void onSuccess(BaseApiModel baseApiModel) {
        super.onSuccess(baseApiModel);
        mission.setStatus(3);
        ServiceRegistry.getMissionManager().reloadMission("day_1");
        if (callback != null) {
          callback.onData(baseApiModel);
        }
      }

      @Override
      public void onError(Throwable throwable) {
        super.onError(throwable);
        reportError(throwable);
        if (callback != null) {
          callback.onError(throwable);
        }
      }
    });
  }

  /**
   * Relies on handleError, which casts the throwable to MGHttpException.
   */
  private void reportError(Throwable throwable) {
    ((MissionManager) ServiceRegistry.getMissionManager()).handleError(throwable);
  }

  private boolean isUpdatable (MissionData data) {
    return data.getCanUpdateStatus() == 0;
  }

  /**
   * Turns server entries into RealMission nodes titled with the registered type name, so
   * updateMission can match them. An unknown id is skipped unless canUpdateStatus is 0. In that
   * case it becomes "passiveMission_<id>" (e.g. id 12 gives "passiveMission_12") and is registered
   * through the handler. That post happens before loadGroup posts its update from the same thread,
   * so the registration runs first.
   */
  private List<MissionNode> convertMissions (List<MissionData> data) {
    List<MissionNode> list = new ArrayList<>();
    for (MissionData sourceData : data) {
      String missionName = getMissionName(sourceData.getId());
      if (CollectionUtils.isEmpty(missionName)) {
        if (!isUpdatable(sourceData)) {
          continue;
        }
        missionName = "passiveMission_" + sourceData.getId();
        // 动态注册未知的被动任务
        MissionTask taskProcessor = new MissionTask(missionName);
        ServiceRegistry.getMissionManager().updateMission(taskProcessor, false);
        missionNames.put(sourceData.getId(), missionName);
      }
      // Null or empty step info becomes an empty list, which MissionTask.copyFrom needs because it
      // reads the list without a null check.
      List<Integer> stepInfo = new ArrayList<>();
      if (sourceData.getStepInfo() != null && !sourceData.getStepInfo().isEmpty()) {
        stepInfo.addAll(sourceData.getStepInfo());
      }
      RealMission mission = RealMission.builder()
        .title(sourceData.getName())
        .desc(sourceData.getDesc())
        .taskId(sourceData.getId())
        .stepInfo(stepInfo)
        .current(sourceData.getCurrentStep())
        .total(sourceData.getRequiredStep())
        .status(sourceData.getStatus())
        .coin(sourceData.getCoin())
        .url(sourceData.getTargetUrl())
        .pic(sourceData.getIconUrl()).build();
      // Replaces the server's name with the type name, the only title processors match on.
      mission.setTitle(missionName);
      list.add(mission);
    }
    return list;
  }

  /**
   * Returns "" for unmapped ids, which the empty check in convertMissions treats as unknown.
   */
  private String getMissionName (int id) {
    return missionNames.get(id, "");
  }
}

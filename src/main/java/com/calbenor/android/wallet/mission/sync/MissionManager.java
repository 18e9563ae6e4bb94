/*
 * Keeps the app's mission catalogue as groups of processors and refreshes it from the server on a
 * background handler thread. Processors are registered at startup and grouped by the kind of node
 * they create ("mission", "bonus" or "active"). Each group is stored under its own name and also
 * under every member's type name, so any type name finds its group. Loading, preparing and
 * submitting are handed to the group's MissionOperator, whose results come back through
 * updateMissions; that method copies matching server data into the processors and tells the
 * group's listeners on the main thread. register must run before init, and init before anything
 * that touches the maps or the handler.
 */
package com.calbenor.android.wallet.mission.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.widget.Toast;

import com.calbenor.android.R;
import com.calbenor.android.wallet.mission.api.MissionApi;
import com.calbenor.android.wallet.mission.bean.MissionConfigResponse;
import com.calbenor.android.wallet.mission.database.MissionDbWriter;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.account.ServiceCreator;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.IMissionManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.mission.ActivenessMission;
import com.calbenor.base.model.mission.BonusMission;
import com.calbenor.base.model.mission.MissionMiscConfig;
import com.calbenor.base.model.mission.MissionNode;
import com.calbenor.base.model.mission.MissionProcessor;
import com.calbenor.base.model.mission.RealMission;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.MGHttpException;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MissionManager implements IMissionManager {
  /**
   * Keyed both by group name and by each member's type name, all pointing at the same
   * MissionGroup; e.g. a processor typed "praise" filed in group "mission" is found under both
   * "praise" and "mission".
   */
  private Map<String, MissionGroup> missionGroups;
  /**
   * Operators cached by strategy key; "active" is folded into "bonus", so those two groups share
   * one operator instance.
   */
  private Map<String, MissionOperator> strategies;
  /**
   * Bound to one background looper, so posted work runs one item at a time in posting order. This
   * serializes loads, updates and registrations made with sync false.
   */
  private Handler handler;
  private MissionMiscConfig miscConfig;

  /**
   * Casts whatever the registry returns to MissionManager, so register must have run first.
   */
  public static void init () {
    ((MissionManager) ServiceRegistry.getMissionManager()).initialize();
  }

  /**
   * Both calls post to the handler, so init must have run first.
   */
  public static void reset () {
    ServiceRegistry.getMissionManager().refreshMissions();
    ((MissionManager) ServiceRegistry.getMissionManager()).fetchConfig();
  }

  public void initialize () {
    // The maps must exist before registerAll, because each addMission call it makes writes into
    // missionGroups synchronously.
    missionGroups = new ConcurrentHashMap<>();
    strategies = new ConcurrentHashMap<>();
    // When called from init, this goes through the registry's instance, which is this object. The
    // handler is not needed yet because addMission attaches on the calling thread.
    MissionRegistry.registerAll();
    HandlerThread thread = new HandlerThread("mission handler", Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();
    handler = new Handler(thread.getLooper());
    // From here on, every login result triggers refreshMissions.
    ServiceRegistry.getUserManager().addLoginListener(loginListener);
    // Starts empty; fetchConfig fills it in once the config request succeeds.
    miscConfig = new MissionMiscConfig();
  }

  public static void register () {
    // The creator builds a fresh MissionManager; init later initializes whichever instance the
    // registry hands out.
    ServiceRegistry.register(IMissionManager.class, new ServiceCreator() {
      @Override
      public Object createService() {
        return createMissionManager();
      }

      public IMissionManager createMissionManager () {
        return new MissionManager();
      }
    });
  }

  /**
   * Sets the node's description to its group name according to the node type, then files the
   * processor under that group. The description has to be set first because putMission reads it
   * back through create(). Every call shown passes a null parent, so the children branch is
   * skipped.
   */
  private void attachMission (MissionNode parent, MissionProcessor processor) {
    MissionNode node = processor.create();
    if (node instanceof BonusMission) {
      node.setDescription("bonus");
    } else if (node instanceof ActivenessMission) {
      node.setDescription("active");
    } else {
      node.setDescription("mission");
    }

    putMission(processor);
    node.setParent(parent);
    if (parent != null && !parent.getChildren().contains(node)) {
      parent.getChildren().add(node);
    }
  }

  /**
   * Always attaches synchronously on the caller's thread.
   */
  @Override
  public void addMission (MissionProcessor processor) {
    updateMission(processor, true);
  }

  /**
   * With sync false, the attach is queued on the handler, so it runs after any work already posted
   * and before work posted later.
   */
  @Override
  public void updateMission (MissionProcessor mission, boolean sync) {
    if (sync) {
      attachMission(null, mission);
    } else {
      handler.post(() -> attachMission(null, mission));
    }
  }

  /**
   * Creates the group on first use, with its operator taken from getStrategy. Then it adds the
   * processor under its type name and stores the group under that type name too. Re-adding a type
   * name replaces the earlier processor.
   */
  private void putMission (MissionProcessor mission) {
    String groupName = mission.create().getDescription();
    MissionGroup group = missionGroups.get(groupName);
    if (group == null) {
      group = MissionGroup.builder()
        .name(groupName)
        .map(new ConcurrentHashMap<>())
        .callbacks(new ArrayList<>())
        .operation(getStrategy(groupName))
        .build();
      missionGroups.put(groupName, group);
    }
    group.getMap().put(mission.getTypeName(), mission);
    missionGroups.put(mission.getTypeName(), group);
  }

  /**
   * Maps a group name to a strategy key: empty becomes "mission" and "active" becomes "bonus".
   * "bonus" gets a MissionLoader and any other key a RemoteMissionStrategy. Each key's operator is
   * built once and then reused.
   */
  private MissionOperator getStrategy (String desc) {
    if (CollectionUtils.isEmpty(desc)) {
      desc = "mission";
    }
    if (desc.equals("active")) {
      desc = "bonus";
    }
    MissionOperator missionOperator = strategies.get(desc);
    if (missionOperator == null) {
      switch (desc) {
        case "mission":
          missionOperator = new RemoteMissionStrategy();
          break;
        case "bonus":
          missionOperator = new MissionLoader();
          break;
        default:
          missionOperator = new RemoteMissionStrategy();
      }
      strategies.put(desc, missionOperator);
    }
    return missionOperator;
  }

  /**
   * Accepts either a group name or a type name, since both are keys; empty or unknown names do
   * nothing. The operator reports back through updateMissions.
   */
  private void loadGroup (String name) {
    if (CollectionUtils.isEmpty(name) || missionGroups.get(name) == null) {
      return;
    }

    MissionGroup missionGroup = missionGroups.get(name);
    missionGroup.getOperation().loadGroup(missionGroup, null);
  }

  /**
   * Expects a type name, because the processor is looked up by the same name inside the group's
   * map. If that processor exists and isCompleted holds, no prepare request is sent and callback
   * is never called.
   */
  private void fetchMission (String name, final IMissionManager.MissionIdCallback callback) {
    if (CollectionUtils.isEmpty(name) || missionGroups.get(name) == null) {
      return;
    }
    MissionGroup missionGroup = missionGroups.get(name);
    MissionProcessor processor = (MissionProcessor) missionGroup.getMap().get(name);

    if (processor != null && isCompleted(processor)) {
      return;
    }

    missionGroup.getOperation().prepareMission(name, callback);
  }

  /**
   * Defers entirely to the processor; for MissionTask this is true once status is 2 or 3, or
   * current has reached total.
   */
  private boolean isCompleted (MissionProcessor processor) {
    return processor.isRepeatable();
  }


  /**
   * Initialized with the field, so it already exists when initialize registers it.
   */
  private IUserManager.LoginListener loginListener = new IUserManager.LoginListener() {
    @Override
    public void onUserLogout () {
    }

    @Override
    public void onLoginResult (User user, IUserManager.LoginSource source) {
      super.onLoginResult(user, source);
      MissionManager.this.refreshMissions();
    }
  };

  <T extends MissionNode> void updateMissions (final MissionGroup group, final List<T> dataList) {
    // Runs on the handler. Data for "bonus" or "active" is applied across both groups' processors
    // together. If "bonus" is missing, the swallowed exception leaves nothing copied; if only
    // "active" is missing, just the "bonus" processors are used. Listeners are notified even when
    // dataList is empty, as after a failed load.
    handler.post(() -> {
      Map<String, MissionProcessor> prcessors = new ConcurrentHashMap<>();
      if (group.getName().equals("bonus") || group.getName().equals("active")) {
        try {
          prcessors.putAll(missionGroups.get("bonus").getMap());
          prcessors.putAll(missionGroups.get("active").getMap());
        } catch (Throwable e) {
        }
      } else {
        prcessors = group.getMap();
      }
      for (MissionProcessor processor : prcessors.values()) {
        updateMission(processor, dataList);
      }

      notifyGroupListeners(group);
    });
  }

  /**
   * Listeners run on the main thread, the same thread where addResultListener and removeResultListener change
   * this list.
   */
  private void notifyGroupListeners (final MissionGroup group) {
    if (group == null || group.getCallbacks().isEmpty()) {
      return;
    }
    AppContext.postToMain(() -> {
      for (IMissionManager.MissionResultListener callback : group.getCallbacks()) {
        // Listeners receive the group name, not the type name they registered under.
        callback.onSuccess(group.getName());
      }
    });
  }

  /**
   * Resolves the group by type name and passes that type name to each of its listeners through
   * onFailure on the main thread. Its only caller is the success path of fetchMissionAsync.
   */
  private void notifyMissionChanged (final String type) {
    MissionGroup group = missionGroups.get(type);
    if (group == null || group.getCallbacks().isEmpty()) {
      return;
    }
    AppContext.postToMain(() -> {
      for (IMissionManager.MissionResultListener callback : group.getCallbacks()) {
        callback.onFailure(type);
      }
    });
  }

  /**
   * Applies every entry whose title equals the processor's own title; with duplicate titles the
   * last matching entry is applied last. synchronized keeps two updates from copying into
   * processors at the same time.
   */
  synchronized private <T extends MissionNode> void updateMission (MissionProcessor<T> processor, List<T> dataList) {
    for (T data : dataList) {
      if (data.getTitle().equals(processor.create().getTitle())) {
        processor.applyTo(data);
      }
    }
  }

  /**
   * The submit starts from the handler thread. An unknown type is ignored and callback is never
   * called; on success, listeners are told before callback gets the data.
   */
  private <T> void fetchMissionAsync (final String type, final IMissionManager.MissionDataCallback<T> callback) {
    handler.post(()->{
      MissionGroup group = missionGroups.get(type);
      if (group != null) {
        group.getOperation().submitMission(type, new IMissionManager.MissionDataCallback<T>() {
          @Override
          public void onData(T data) {
            notifyMissionChanged(type);
            if (callback != null) {
              callback.onData(data);
            }
          }

          @Override
          public void onError(Throwable error) {
            if (callback != null) {
              callback.onError(error);
            }
          }
        });
      }
    });
  }

  /**
   * Collects create() of each processor in the named group, in the map's iteration order, cast to
   * T without a check. An unknown group gives an empty list.
   */
  private <T extends MissionNode> List<T> listMissions (String group) {
    MissionGroup missionGroup = missionGroups.get(group);
    List<T> list = new ArrayList<>();
    if (missionGroup != null) {
      for (Map.Entry<String, MissionProcessor> entry : missionGroup.getMap().entrySet()) {
        list.add((T) entry.getValue().create());
      }
    }
    return list;
  }

  /**
   * Expects an MGHttpException; any other throwable fails the cast. Codes 1002 and 1006 show the
   * server message and wipe stored mission data, 1003 only shows the message and stops, and any
   * other code shows a generic network error. All codes except 1003 then reload the missions.
   */
  void handleError (Throwable throwable) {
    MGHttpException exception = (MGHttpException) throwable;
    switch (exception.getApiErrorCode()) {
      case 1002: // 这两个code清空数据
      case 1006:
        Toast.makeText(AppContext.getAppContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
        MissionDbWriter.resetMission();
        break;
      case 1003:
        Toast.makeText(AppContext.getAppContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
        return;
      default:
        ToastUtils.showToastRes(R.string.g_network_error);
        break;
    }
    refreshMissions();
  }

  private void fetchConfig () {
    // A response without data leaves the previous config values in place.
    handler.post(() -> {
      MissionApi.fetchConfig(new ResponseCallback<MissionConfigResponse>() {
        @Override
        public void onSuccess(MissionConfigResponse missionConfigResponse) {
          super.onSuccess(missionConfigResponse);
          if (missionConfigResponse.getData() != null) {
            miscConfig.setBannerPicUrl(missionConfigResponse.getData().getBannerPicUrl());
            miscConfig.setBannerShowName(missionConfigResponse.getData().getBannerShowName());
            miscConfig.setRuleUrl(missionConfigResponse.getData().getRuleUrl());
            miscConfig.setGuideUrl(missionConfigResponse.getData().getGuideUrl());
          }
        }
      });
    });
  }

  /**
   * Queued so the lookup and prepare run after any pending registration or load.
   */
  @Override
  public void loadMissionId (String type, MissionIdCallback callback) {
    handler.post(() -> fetchMission(type, callback));
  }

  @Override
  public void refreshMissions () {
    // reloadMission posts loadGroup, so these two calls reload the groups that own "sign_in" and
    // "day_1".
    reloadMission("sign_in");
    reloadMission("day_1");
  }

  @Override
  public void reloadMission (String name) {
    handler.post(() -> loadGroup(name));
  }

  /**
   * Resolves the group by type name, then the processor by that same name. A bare group name
   * returns null unless some processor also bears it. For MissionTask the node returned is the
   * processor's own data object, so changing it changes the stored mission.
   */
  @Override
  public MissionNode getMission (String type) {
    MissionGroup group = missionGroups.get(type);
    if (group == null || group.getMap() == null) {
      return null;
    }
    MissionProcessor missionProcessor = (MissionProcessor) group.getMap().get(type);
    return missionProcessor != null ? missionProcessor.create() : null;
  }

  @Override
  public List<RealMission> getMissionList () {
    // Nodes come straight from create(); the removals and sorting below only touch this new list,
    // not the group's map.
    List<RealMission> list = listMissions("mission");
    for (Iterator<RealMission> iterator = list.iterator(); iterator.hasNext();){
      RealMission next = iterator.next();
      // Drops missions still at taskId 0 or with no display title.
      if (next.getTaskId() == 0 || CollectionUtils.isEmpty(next.getDisplayTitle())){
        iterator.remove();
      }
    }
    if (!list.isEmpty()) {
      // Status 2 sorts first, other statuses ascend, and ties go by ascending taskId. E.g. (status
      // 3, id 5), (2, 9), (1, 2), (1, 1) becomes (2, 9), (1, 1), (1, 2), (3, 5).
      Collections.sort(list, (left, right) -> {
        if (left.getStatus() == right.getStatus()) {
          return left.getTaskId() - right.getTaskId();
        } else {
          if (left.getStatus() == 2) {
            return -1;
          } else if (right.getStatus() == 2) {
            return 1;
          } else {
            return left.getStatus() - right.getStatus();
          }
        }
      });
    }
    return list;
  }

  @Override
  public <T> void fetchMissionData (String type, MissionDataCallback<T> callback) {
    fetchMissionAsync(type, callback);
  }

  @Override
  public List<BonusMission> getDailyMissions () {
    return listMissions("bonus");
  }

  @Override
  public List<ActivenessMission> getAchievements () {
    return listMissions("active");
  }

  /**
   * The group is resolved now, but the add runs later on the main thread. A listener registered
   * under a type name therefore joins its whole group. An unknown name or a null callback is
   * dropped without notice.
   */
  @Override
  public void addResultListener (String typeName, MissionResultListener callback) {
    final MissionGroup group = missionGroups.get(typeName);
    AppContext.postToMain(() -> {
      if (group != null && callback != null) {
        group.getCallbacks().add(callback);
      }
    });
  }

  /**
   * Mirrors addResultListener: the group is resolved now and the removal runs on the main thread.
   */
  @Override
  public void removeResultListener (String typeName, MissionResultListener callback) {
    final MissionGroup group = missionGroups.get(typeName);
    AppContext.postToMain(() -> {
      if (group != null && callback != null) {
        group.getCallbacks().remove(callback);
      }
    });
  }

  /**
   * True for the name "mission" itself or for any type name filed in the "mission" group; false
   * for empty or unknown names.
   */
  @Override
  public boolean isCompleted (String typeName) {
    if (CollectionUtils.isEmpty(typeName)) {
      return false;
    }
    if (typeName.equals("mission")) {
      return true;
    }
    MissionGroup group = missionGroups.get(typeName);
    return group != null && group.getName().equals("mission");
  }

  /**
   * True for "active" or "bonus" themselves or for any type name filed in either of those groups.
   */
  @Override
  public boolean isClaimed (String typeName) {
    if (CollectionUtils.isEmpty(typeName)) {
      return false;
    }
    if (typeName.equals("active") || typeName.equals("bonus")) {
      return true;
    }
    MissionGroup group = missionGroups.get(typeName);
    return group != null && (group.getName().equals("active") || group.getName().equals("bonus"));
  }

  /**
   * Returns the same object fetchConfig writes into, so later fetches show through it.
   */
  @Override
  public MissionMiscConfig getMiscConfig () {
    return miscConfig;
  }


}

/*
 * Registers the built-in mission processors with the mission manager, one addMission call per
 * name, 21 in all. It runs from MissionManager.initialize, and each call attaches synchronously,
 * so every name here is in missionGroups before the handler is created. The group each lands in is
 * chosen by attachMission from the node type its processor creates.
 */
package com.calbenor.android.wallet.mission.sync;

import com.calbenor.base.account.ServiceRegistry;

class MissionRegistry {
  /**
   * The nine MissionTask names must match the names RemoteMissionStrategy assigns to server ids.
   * Otherwise converted server entries match no processor and their data is never applied.
   */
  static void registerAll() {
    // 普通任务
    ServiceRegistry.getMissionManager().addMission(new MissionTask("sign_in"));
    ServiceRegistry.getMissionManager().addMission(new MissionTask("praise"));
    ServiceRegistry.getMissionManager().addMission(new MissionTask("share"));
    ServiceRegistry.getMissionManager().addMission(new MissionTask("flaunt"));
    ServiceRegistry.getMissionManager().addMission(new MissionTask("consume"));
    ServiceRegistry.getMissionManager().addMission(new MissionTask("produce"));
    ServiceRegistry.getMissionManager().addMission(new MissionTask("use_magic"));
    ServiceRegistry.getMissionManager().addMission(new MissionTask("use_music"));
    ServiceRegistry.getMissionManager().addMission(new MissionTask("comment"));

    // 日常
    ServiceRegistry.getMissionManager().addMission(new ChestMissionProvider("day_1"));
    // refreshMissions and RemoteMissionStrategy.submitMission both reload the group that owns
    // "day_1", so this name must stay registered.
    ServiceRegistry.getMissionManager().addMission(new ChestMissionProvider("day_2"));
    ServiceRegistry.getMissionManager().addMission(new ChestMissionProvider("day_3"));
    ServiceRegistry.getMissionManager().addMission(new ChestMissionProvider("day_4"));
    ServiceRegistry.getMissionManager().addMission(new ChestMissionProvider("day_5"));
    ServiceRegistry.getMissionManager().addMission(new ChestMissionProvider("weekly"));
    ServiceRegistry.getMissionManager().addMission(new ChestMissionProvider("monthly"));
    ServiceRegistry.getMissionManager().addMission(new ChestMissionProvider("yearly"));

    // 成就
    ServiceRegistry.getMissionManager().addMission(new SignInMissionProvider("day_active"));
    ServiceRegistry.getMissionManager().addMission(new SignInMissionProvider("weekly_active"));
    ServiceRegistry.getMissionManager().addMission(new SignInMissionProvider("mothly_active"));
    ServiceRegistry.getMissionManager().addMission(new SignInMissionProvider("yearly_active"));
  }
}

package com.calbenor.android.wallet.mission.sync;

import com.calbenor.base.account.AccountManager2;

class MissionRegistry {
  /**
   * Runs inside initialize, before the handler exists. This is fine because addMission attaches
   * synchronously. MissionTask names must match the names in RemoteMissionStrategy.missionNames,
   * or server data never reaches them.
   */
  static void registerAll() {
    // 普通任务
    AccountManager2.getMissionManager().addMission(new MissionTask("sign_in"));
    AccountManager2.getMissionManager().addMission(new MissionTask("praise"));
    AccountManager2.getMissionManager().addMission(new MissionTask("share"));
    AccountManager2.getMissionManager().addMission(new MissionTask("flaunt"));
    AccountManager2.getMissionManager().addMission(new MissionTask("consume"));
    AccountManager2.getMissionManager().addMission(new MissionTask("produce"));
    AccountManager2.getMissionManager().addMission(new MissionTask("use_magic"));
    AccountManager2.getMissionManager().addMission(new MissionTask("use_music"));
    AccountManager2.getMissionManager().addMission(new MissionTask("comment"));

    // 日常
    AccountManager2.getMissionManager().addMission(new ChestMissionProvider("day_1"));
    AccountManager2.getMissionManager().addMission(new ChestMissionProvider("day_2"));
    AccountManager2.getMissionManager().addMission(new ChestMissionProvider("day_3"));
    AccountManager2.getMissionManager().addMission(new ChestMissionProvider("day_4"));
    AccountManager2.getMissionManager().addMission(new ChestMissionProvider("day_5"));
    AccountManager2.getMissionManager().addMission(new ChestMissionProvider("weekly"));
    AccountManager2.getMissionManager().addMission(new ChestMissionProvider("monthly"));
    AccountManager2.getMissionManager().addMission(new ChestMissionProvider("yearly"));

    // 成就
    AccountManager2.getMissionManager().addMission(new SignInMissionProvider("day_active"));
    AccountManager2.getMissionManager().addMission(new SignInMissionProvider("weekly_active"));
    AccountManager2.getMissionManager().addMission(new SignInMissionProvider("mothly_active"));
    AccountManager2.getMissionManager().addMission(new SignInMissionProvider("yearly_active"));
  }
}

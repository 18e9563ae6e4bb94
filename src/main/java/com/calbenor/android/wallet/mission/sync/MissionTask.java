/*
 * Wraps one server task as a single mutable RealMission that the manager hands out and updates in
 * place. create returns that same object, so anyone holding the result of getMission sees and
 * changes the stored state. applyTo copies fresh server fields into it, while its title, which is
 * the task's type name, stays fixed.
 */
package com.calbenor.android.wallet.mission.sync;

import com.calbenor.base.basefragment.model.detail.MissionDetail;
import com.calbenor.base.model.mission.MissionNode;
import com.calbenor.base.model.mission.MissionProcessor;
import com.calbenor.base.model.mission.RealMission;

import java.util.ArrayList;
import java.util.List;

public class MissionTask extends MissionProcessor {
  /**
   * needLogin is set only here; copyFrom never overwrites it.
   */
  private RealMission data = RealMission.builder().needLogin(true).build();

  @Override
  public void applyTo(MissionNode mission) {
    copyFrom((RealMission) mission);
  }

  @Override
  public MissionNode create() {
    return getData();
  }

  /**
   * The name becomes the title, which serves as the type name and as the key updateMission matches
   * server entries against.
   */
  MissionTask (String name) {
    data.setTitle(name);
    data.setChildren(new ArrayList<MissionNode>());
  }

  /**
   * Copies the displayed fields but not title, children or needLogin; data.getStepInfo() must not
   * be null. Step info goes into a fresh list, so later changes to the source list do not reach
   * this task.
   */
  public void copyFrom (RealMission data) {
    List<Integer> stepInfo = new ArrayList<>();
    if (!data.getStepInfo().isEmpty()) {
      stepInfo.addAll(data.getStepInfo());
    }

    this.data.setTaskId(data.getTaskId());
    this.data.setDisplayTitle(data.getDisplayTitle());
    this.data.setTotal(data.getTotal());
    this.data.setCurrent(data.getCurrent());
    this.data.setStatus(data.getStatus());
    this.data.setDesc(data.getDesc());
    this.data.setCoin(data.getCoin());
    this.data.setPic(data.getPic());
    this.data.setStepInfo(stepInfo);
    this.data.setUrl(data.getUrl());
  }

  public RealMission getData () {
    return data;
  }

  @Override
  public String getTypeName() {
    return this.data.getTitle();
  }

  /**
   * True once status is 2 or 3 or progress has reached the goal; e.g. current 3 of total 3 is true
   * even at status 1. MissionManager uses this to skip sending a prepare.
   */
  @Override
  public boolean isRepeatable() {
    return data.getStatus() == 3
      || data.getStatus() == 2
      || data.getCurrent() >= data.getTotal();
  }

  /**
   * name carries the type name and title carries the display title.
   */
  public static MissionDetail toMissionDetail (RealMission mission) {
    return MissionDetail.builder()
      .coin(mission.getCoin())
      .currentStep(mission.getCurrent())
      .requiredStep(mission.getTotal())
      .desc(mission.getDesc())
      .name(mission.getTitle())
      .title(mission.getDisplayTitle())
      .targetUrl(mission.getUrl())
      .pic(mission.getPic())
      .status(mission.getStatus())
      .taskId(mission.getTaskId())
      .build();
  }
}

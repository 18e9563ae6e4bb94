/*
 * Adapts one BonusMission (a chest) to the MissionProcessor contract. The constructor creates a
 * titled mission with an empty child list, and create hands out that same instance. applyTo copies
 * a freshly loaded node's fields into it, so every holder of the instance sees the update.
 */
package com.calbenor.android.wallet.mission.sync;

import com.calbenor.base.model.mission.BonusMission;
import com.calbenor.base.model.mission.MissionNode;
import com.calbenor.base.model.mission.MissionProcessor;
import com.calbenor.base.model.mission.RewardData;

import java.util.ArrayList;
import java.util.List;

public class ChestMissionProvider extends MissionProcessor {
    private BonusMission mission;

    public BonusMission getMission() {
        return this.mission;
    }

    @Override
    public String getTypeName() {
        return this.mission.getTitle();
    }

    @Override
    public MissionNode create() {
        return getMission();
    }

    @Override
    public void applyTo(MissionNode node) {
        // The node must be a BonusMission, otherwise the cast throws ClassCastException.
        copyFrom((BonusMission) node);
    }

    ChestMissionProvider(String name) {
        this.mission = BonusMission.builder().build();
        this.mission.setTitle(name);
        this.mission.setChildren(new ArrayList());
    }

    /**
     * Copies the item list into a new list, so the held mission does not share the source's list
     * object, though the RewardData entries themselves are shared; title and children are not
     * copied.
     */
    public void copyFrom(BonusMission from) {
        List<RewardData> items = new ArrayList<>();
        items.addAll(from.getItems());
        this.mission.setActiveGoal(from.getActiveGoal());
        this.mission.setId(from.getId());
        this.mission.setStatus(from.getStatus());
        this.mission.setItems(items);
        this.mission.setDatelevel(from.getDatelevel());
        this.mission.setTemplateId(from.getTemplateId());
        this.mission.setLockPic(from.getLockPic());
        this.mission.setOpenPic(from.getOpenPic());
    }
}

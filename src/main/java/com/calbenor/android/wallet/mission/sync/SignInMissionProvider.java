/*
 * Adapts one ActivenessMission to the MissionProcessor contract. The constructor makes a titled
 * mission with an empty child list, create returns that same instance, and applyTo updates its
 * active amount from a loaded node.
 */
package com.calbenor.android.wallet.mission.sync;

import com.calbenor.base.model.mission.ActivenessMission;
import com.calbenor.base.model.mission.MissionNode;
import com.calbenor.base.model.mission.MissionProcessor;

import java.util.ArrayList;

public class SignInMissionProvider extends MissionProcessor {
    ActivenessMission mission;

    public ActivenessMission getMission() {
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
        // The node must be an ActivenessMission, otherwise the cast throws ClassCastException.
        copyFrom((ActivenessMission) node);
    }

    SignInMissionProvider(String name) {
        this.mission = ActivenessMission.builder().build();
        this.mission.setTitle(name);
        this.mission.setChildren(new ArrayList());
    }

    /**
     * Only activeAmount is taken; title and children keep their constructor values.
     */
    public void copyFrom(ActivenessMission from) {
        this.mission.setActiveAmount(from.getActiveAmount());
    }
}

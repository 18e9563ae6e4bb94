/*
 * Activeness-accumulating mission node holding one active amount; the Lombok builder sets only
 * this class's fields, and needLogin defaults to true.
 */
package com.calbenor.base.model.mission;

import lombok.Builder;

/**
 * @Description: 累计活跃度的任务
 */
@Builder
public class ActivenessMission extends MissionNode {

    @Builder.Default
    private boolean needLogin = true;
    private int activeAmount;

    public int getActiveAmount() {
        return activeAmount;
    }

    public void setActiveAmount(int activeAmount) {
        this.activeAmount = activeAmount;
    }
}

/*
 * Activeness reward chest: a mission node holding the activeness goal, a status, lock and open
 * pictures and a list of RewardData items. Instances come from the Lombok builder, which covers
 * only the fields declared here, not the inherited title, description, children or parent.
 */
package com.calbenor.base.model.mission;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;

/**
 * @Description: 活跃度宝箱
 */
@Builder
public class BonusMission extends MissionNode {

    private long id;
    private int activeGoal;
    private int datelevel;
    private int templateId;
    private int status;
    @Builder.Default
    private String lockPic = "";
    @Builder.Default
    private String openPic = "";
    @Builder.Default
    private List<RewardData> items = new ArrayList<>();
    @Builder.Default
    private boolean needLogin = true;


    public long getId() {
        return this.id;
    }

    public int getActiveGoal() {
        return this.activeGoal;
    }

    public int getDatelevel() {
        return this.datelevel;
    }

    public int getTemplateId() {
        return this.templateId;
    }

    public int getStatus() {
        return this.status;
    }

    public String getLockPic() {
        return this.lockPic;
    }

    public String getOpenPic() {
        return this.openPic;
    }

    public List<RewardData> getItems() {
        return this.items;
    }

    public void setActiveGoal(int activeGoal) {
        this.activeGoal = activeGoal;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDatelevel(int datelevel) {
        this.datelevel = datelevel;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getItems.
     */
    public void setItems(List<RewardData> items) {
        this.items = items;
    }


    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setLockPic(String lockPic) {
        this.lockPic = lockPic;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOpenPic(String openPic) {
        this.openPic = openPic;
    }
}

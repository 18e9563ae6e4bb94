/*
 * Holds one mission record as a serializable value object: an id, display text, a coin amount,
 * step progress (current, required and a per-step integer list), target and icon URLs, and two
 * integer status fields. All state lives in plain fields that are written through setters and read
 * through getters. The equals, hashCode and toString methods all read through those getters, so
 * they see the same eleven fields. Two records compare equal only when every one of those fields
 * matches.
 */
package com.calbenor.android.wallet.mission.bean;

import java.io.Serializable;
import java.util.List;

public class MissionData implements Serializable {

    /**
     * Pinned serialization id; changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 4086985255898170745L;
    private int canUpdateStatus;
    private int coin;
    private int currentStep;
    private String desc;
    private String iconUrl;
    private int id;
    private String name;
    private int requiredStep;
    private int status;
    /**
     * May be null; equals and hashCode treat null as a value of its own, and a non-null list
     * compares element by element, in order.
     */
    private List<Integer> stepInfo;
    private String targetUrl;

    /**
     * Called on the other object inside equals, so a subclass that overrides this to require its
     * own type refuses equality in both directions and keeps equals symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof MissionData;
    }

    @Override
    public boolean equals(Object o) {
        // Starts true and is cleared only by the last check; every earlier mismatch returns false
        // directly.
        boolean equal = true;
        if (o == this) {
            return true;
        }
        if (!(o instanceof MissionData)) {
            return false;
        }
        MissionData other = (MissionData) o;
        if (!other.canEqual(this) || getId() != other.getId()) {
            return false;
        }
        String name = getName();
        String otherName = other.getName();
        // Null-aware comparison: two null names match, while a null and a non-null name do not;
        // the same pattern repeats for desc, stepInfo and both URLs.
        if (name != null ? !name.equals(otherName) : otherName != null) {
            return false;
        }
        String desc = getDesc();
        String otherDesc = other.getDesc();
        if (desc != null ? !desc.equals(otherDesc) : otherDesc != null) {
            return false;
        }
        if (getCoin() != other.getCoin()) {
            return false;
        }
        List<Integer> stepInfo = getStepInfo();
        List<Integer> otherStepInfo = other.getStepInfo();
        if (stepInfo != null ? !stepInfo.equals(otherStepInfo) : otherStepInfo != null) {
            return false;
        }
        if (getCurrentStep() != other.getCurrentStep()) {
            return false;
        }
        if (getRequiredStep() != other.getRequiredStep()) {
            return false;
        }
        String targetUrl = getTargetUrl();
        String otherTargetUrl = other.getTargetUrl();
        if (targetUrl != null ? !targetUrl.equals(otherTargetUrl) : otherTargetUrl != null) {
            return false;
        }
        String iconUrl = getIconUrl();
        String otherIconUrl = other.getIconUrl();
        if (iconUrl != null ? !iconUrl.equals(otherIconUrl) : otherIconUrl != null) {
            return false;
        }
        if (getStatus() != other.getStatus()) {
            return false;
        }
        if (getCanUpdateStatus() != other.getCanUpdateStatus()) {
            equal = false;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields as equals, each with multiplier 59 and with 43 standing for a
        // null reference, so equal records hash alike. For id 1 and a null name: 1 + 59 = 60, then
        // 60 * 59 + 43 = 3583 before desc is folded in. Integer overflow wraps silently, which
        // does not matter for hashing.
        int idHash = getId() + 59;
        String name = getName();
        int result = (idHash * 59) + (name == null ? 43 : name.hashCode());
        String desc = getDesc();
        int coinHash = (((result * 59) + (desc == null ? 43 : desc.hashCode())) * 59) + getCoin();
        List<Integer> stepInfo = getStepInfo();
        int stepHash = (coinHash * 59) + (stepInfo == null ? 43 : stepInfo.hashCode());
        int currentStep = getCurrentStep();
        int requiredStepHash = (((stepHash * 59) + currentStep) * 59) + getRequiredStep();
        String targetUrl = getTargetUrl();
        int targetHash = (requiredStepHash * 59) + (targetUrl == null ? 43 : targetUrl.hashCode());
        String iconUrl = getIconUrl();
        return (((((targetHash * 59) + (iconUrl == null ? 43 : iconUrl.hashCode())) * 59) + getStatus()) * 59) + getCanUpdateStatus();
    }

    public void setCanUpdateStatus(int canUpdateStatus) {
        this.canUpdateStatus = canUpdateStatus;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequiredStep(int requiredStep) {
        this.requiredStep = requiredStep;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show through
     * getStepInfo and change equals and hashCode results.
     */
    public void setStepInfo(List<Integer> stepInfo) {
        this.stepInfo = stepInfo;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public String toString() {
        // Prints the fields in the same order that equals compares them; null references appear as
        // the text null.
        return "MissionData(id=" + getId() + ", name=" + getName() + ", desc=" + getDesc() + ", coin=" + getCoin() + ", stepInfo=" + getStepInfo() + ", currentStep=" + getCurrentStep() + ", requiredStep=" + getRequiredStep() + ", targetUrl=" + getTargetUrl() + ", iconUrl=" + getIconUrl() + ", status=" + getStatus() + ", canUpdateStatus=" + getCanUpdateStatus() + ")";
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getDesc() {
        return this.desc;
    }

    public int getCoin() {
        return this.coin;
    }

    public List<Integer> getStepInfo() {
        return this.stepInfo;
    }

    public int getCurrentStep() {
        return this.currentStep;
    }

    public int getRequiredStep() {
        return this.requiredStep;
    }

    public String getTargetUrl() {
        return this.targetUrl;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public int getStatus() {
        return this.status;
    }

    public int getCanUpdateStatus() {
        return this.canUpdateStatus;
    }
}

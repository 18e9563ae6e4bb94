/*
 * A Lombok @Data bean for one chest, listed in BonusResponse.rewardVos; its long id has the type
 * MissionApi.openBonus takes, and @Keep stops shrinking from stripping or renaming it.
 */
package com.calbenor.android.wallet.mission.bean;

import android.support.annotation.Keep;

import com.calbenor.base.model.mission.RewardData;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * One chest: its period (dateLevel 1 day, 2 week, 3 month, 4 year), the activeness it needs, its
 * rewards and pictures.
 */
@Keep
@Data
public class BonusData implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int templateId;
    private int dateLevel;
    private int activeGoal;
    private int status;
    private String lockPic;
    private String openPic;
    private List<RewardData> items;
}

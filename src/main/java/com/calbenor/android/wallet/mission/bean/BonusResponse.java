/*
 * Holds the bonus request's result under data; callSuper = true makes equals and hashCode include
 * BaseApiModel's, and callers read getData().getRewardVos() and getData().getActiveVos().
 */
package com.calbenor.android.wallet.mission.bean;

import android.support.annotation.Keep;

import com.calbenor.base.net.model.BaseApiModel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The chests (rewardVos) and the activeness levels (activeVos) of the current periods.
 */
@Keep
@Data
@EqualsAndHashCode(callSuper = true)
public class BonusResponse extends BaseApiModel {
    private static final long serialVersionUID = 1L;

    private BonusAndActiveness data;

    @Keep
    @Data
    public static class BonusAndActiveness {
        private List<BonusData> rewardVos;
        private List<ActivenessData> activeVos;
    }
}

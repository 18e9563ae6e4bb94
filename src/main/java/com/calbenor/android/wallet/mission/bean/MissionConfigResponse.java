/*
 * Holds the config request's result under data, read through the Lombok getter getData();
 * callSuper = true makes equals and hashCode include BaseApiModel's, and MissionConfig carries
 * four string settings.
 */
package com.calbenor.android.wallet.mission.bean;

import android.support.annotation.Keep;

import com.calbenor.base.net.model.BaseApiModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Mission center settings: the banner and the rule and guide pages.
 */
@Keep
@Data
@EqualsAndHashCode(callSuper = true)
public class MissionConfigResponse extends BaseApiModel {
    private static final long serialVersionUID = 1L;

    private MissionConfig data;

    @Keep
    @Data
    public static class MissionConfig {
        private String bannerPicUrl;
        private String bannerShowName;
        private String ruleUrl;
        private String guideUrl;
    }
}

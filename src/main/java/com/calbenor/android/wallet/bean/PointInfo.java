/*
 * Holds a points-balance payload: balance text, display strings, banner and share-card images,
 * income descriptions, and a nested H5Url group of page address strings. Lombok @Data adds
 * setters, equals, hashCode and toString, while the hand-written getters below replace the ones it
 * would generate.
 */
package com.calbenor.android.wallet.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Keep
@Data
public class PointInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets Java serialization keep reading stored instances after
     * compatible field changes; changing it makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 8192856022408200410L;

    private String balance;
    private String showContent;
    private List<String> showContents;
    private String balanceDesc;
    private String bannerImg;
    private String shareCardImg;
    private String shareCardDesc;

    /** 邀请返利文案*/
    private String inviteIncomeDesc;
    /** 热门视频返利文案*/
    private String hotVideoIncomeDesc;
    private String inviteDesc;
    private H5Url h5Url;

    @Keep
    @Data
    public static class H5Url {
        private String vInByDuet;
        private String vInByHot;
        private String vLog;
        private String helpText;
        private String duetFriend;
        private String hotVideo;
        private String productList;
        private String urlLegal;
        private String activityShareUrl;
        private String vInLog;
        private String flauntShareUrl;
        private String commodityOrderList;
        private String getGiftUrl;
    }

    /**
     * Lombok finds these existing getters and skips generating its own for these fields, but still
     * adds the setters.
     */
    public String getBalance() {
        return balance;
    }

    public String getShowContent() {
        return showContent;
    }

    public List<String> getShowContents() {
        return showContents;
    }

    public String getBalanceDesc() {
        return balanceDesc;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public String getShareCardImg() {
        return shareCardImg;
    }

    public String getShareCardDesc() {
        return shareCardDesc;
    }

    public String getInviteIncomeDesc() {
        return inviteIncomeDesc;
    }

    public String getHotVideoIncomeDesc() {
        return hotVideoIncomeDesc;
    }

    public String getInviteDesc() {
        return inviteDesc;
    }

    public H5Url getH5Url() {
        return h5Url;
    }
}

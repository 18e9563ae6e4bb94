/*
 * A serializable response model where a status code and error message wrap a nested Data object,
 * which in turn holds a Domain, a UGC object and many scalar settings. Every member is a private
 * field with a getter and setter and no validation, so whatever a caller sets is returned
 * unchanged, and unset fields keep Java defaults. The @Keep annotations stop code shrinking from
 * stripping or renaming these classes.
 */
package com.calbenor.base.model.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class OnlineConfigResponse implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * an InvalidClassException; each nested class carries its own value with the same rule.
     */
    private static final long serialVersionUID = 8943087753658352708L;

    /**
     * A primitive int, so it reads 0 until setStatus is called.
     */
    private int status;

    private String errMsg;

    /**
     * 具体的configdata
     */
    private Data data;

    public void setData(Data data) {
        this.data = data;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns 0 when setStatus was never called, which cannot be told apart from an explicit
     * status of zero.
     */
    public int getStatus() {
        return status;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Null until setData is called, so callers must check it before reaching into the nested
     * Domain or UGC objects.
     */
    public Data getData() {
        return data;
    }

    /**
     * All scalar ints default to 0, the Strings default to null, and walletSecure defaults to
     * false until set. Serializing a Data object only succeeds if the list placed in encryPList is
     * itself a serializable List implementation.
     */
    @Keep
    public static class Data implements Serializable {

        private static final long serialVersionUID = 2461874297913580460L;
        /**
         * A Boolean wrapper rather than a primitive, so it holds null as well as true or false;
         * unboxing a null value into a boolean throws NullPointerException.
         */
        private Boolean is_api_encry;
        private String country;
        private Domain domain;
        private int preload;
        private int feed_refresh_time;
        private String apollo_cd;
        private String apollo_preload;
        private String app_scan;
        private String select_quality_by_network;
        private String location;
        private int feedUnderWater;
        private int feedPageSize;
        private String recordConfig;
        private String playDetail;
        /**
         * A primitive boolean, unlike is_api_encry, so it can never be null and reads false until
         * set.
         */
        private boolean walletSecure;
        private int useDnsImgMageShow;
        private int useDnsVideoMageShow;
        private int fixedImgWidth;
        /**
         * The setter stores the given list itself and the getter returns that same list, so
         * changes made through either reference show up in this object.
         */
        private List<String> encryPList;
        private int encryLevel;
        private int newCore;
        private String rewardVerifyH5;
        /**
         * A Long wrapper that stays null until set; assigning a null value to a long variable
         * throws NullPointerException on unboxing.
         */
        private Long lastupdatetime;
        /**
         * Null until set; UGC is Serializable, so it is written along with Data.
         */
        private UGC ugc_generate;

        private String newDevId;

        public String getNewDevId() {
            return newDevId;
        }

        public void setNewDevId(String newDevId) {
            this.newDevId = newDevId;
        }

        public String getRewardVerifyH5() {
            return rewardVerifyH5;
        }

        public void setRewardVerifyH5(String rewardVerifyH5) {
            this.rewardVerifyH5 = rewardVerifyH5;
        }

        public int getEncryLevel() {
            return encryLevel;
        }

        public void setEncryLevel(int encryLevel) {
            this.encryLevel = encryLevel;
        }

        public List<String> getEncryPList() {
            return encryPList;
        }

        public void setEncryPList(List<String> encryPList) {
            this.encryPList = encryPList;
        }

        public int getFixedImgWidth() {
            return fixedImgWidth;
        }

        public void setFixedImgWidth(int fixedImgWidth) {
            this.fixedImgWidth = fixedImgWidth;
        }

        public int getUseDnsImgMageShow() {
            return useDnsImgMageShow;
        }

        public void setUseDnsImgMageShow(int useDnsImgMageShow) {
            this.useDnsImgMageShow = useDnsImgMageShow;
        }

        public int getUseDnsVideoMageShow() {
            return useDnsVideoMageShow;
        }

        public void setUseDnsVideoMageShow(int useDnsVideoMageShow) {
            this.useDnsVideoMageShow = useDnsVideoMageShow;
        }

        public boolean isWalletSecure() {
            return walletSecure;
        }

        public void setWalletSecure(boolean walletSecure) {
            this.walletSecure = walletSecure;
        }

        public String getPlayDetail() {
            return playDetail;
        }

        public void setPlayDetail(String playDetail) {
            this.playDetail = playDetail;
        }

        /**
         * Returns null when never set; Boolean.TRUE.equals(getIs_api_encry()) treats null as false
         * without throwing.
         */
        public Boolean getIs_api_encry() {
            return is_api_encry;
        }

        public void setIs_api_encry(Boolean is_api_encry) {
            this.is_api_encry = is_api_encry;
        }

        public void setDomain(Domain domain) {
            this.domain = domain;
        }

        public Domain getDomain() {
            return domain;
        }

        public void setPreload(int preload) {
            this.preload = preload;
        }

        public int getPreload() {
            return preload;
        }

        public void setFeed_refresh_time(int feed_refresh_time) {
            this.feed_refresh_time = feed_refresh_time;
        }

        public int getFeed_refresh_time() {
            return feed_refresh_time;
        }

        public void setApollo_cd(String apollo_cd) {
            this.apollo_cd = apollo_cd;
        }

        public void setApollo_preload(String apollo_preload) {
            this.apollo_preload = apollo_preload;
        }

        public String getApollo_cd() {
            return apollo_cd;
        }

        public String getApollo_preload() {
            return apollo_preload;
        }

        public void setApp_scan(String app_scan) {
            this.app_scan = app_scan;
        }

        public String getApp_scan() {
            return app_scan;
        }

        public void setSelect_quality_by_network(String select_quality_by_network) {
            this.select_quality_by_network = select_quality_by_network;
        }

        public String getSelect_quality_by_network() {
            return select_quality_by_network;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getLocation() {
            return location;
        }

        public void setFeedUnderWater(int feedUnderWater) {
            this.feedUnderWater = feedUnderWater;
        }

        public int getFeedUnderWater() {
            return feedUnderWater;
        }

        public void setFeedPageSize(int feedPageSize) {
            this.feedPageSize = feedPageSize;
        }

        public int getFeedPageSize() {
            return feedPageSize;
        }

        public void setRecordConfig(String recordConfig) {
            this.recordConfig = recordConfig;
        }

        public String getRecordConfig() {
            return recordConfig;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCountry() {
            return country;
        }

        public void setNewCore(int newCore) {
            this.newCore = newCore;
        }

        public int getNewCore() {
            return newCore;
        }

        public void setLastupdatetime(Long lastupdatetime) {
            this.lastupdatetime = lastupdatetime;
        }

        /**
         * Returns null when never set, so check for null before using the value in arithmetic.
         */
        public Long getLastupdatetime() {
            return lastupdatetime;
        }

        public void setUgc_generate(UGC ugc_generate) {
            this.ugc_generate = ugc_generate;
        }

        public UGC getUgc_generate() {
            return ugc_generate;
        }

    }


    /**
     * Holds four int settings that default to 0 and a brand string that defaults to null, all with
     * plain accessors.
     */
    @Keep
    public static class UGC implements Serializable {

        private static final long serialVersionUID = 5876695056156500399L;

        private int low_beauty;
        private int keke_filter;
        private int encode_resolution_ratio;
        private int advanced_beauty;
        private String brand;

        public int getAdvanced_beauty() {
            return advanced_beauty;
        }

        public void setAdvanced_beauty(int advanced_beauty) {
            this.advanced_beauty = advanced_beauty;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public int getEncode_resolution_ratio() {
            return encode_resolution_ratio;
        }

        public void setEncode_resolution_ratio(int encode_resolution_ratio) {
            this.encode_resolution_ratio = encode_resolution_ratio;
        }

        public int getKeke_filter() {
            return keke_filter;
        }

        public void setKeke_filter(int keke_filter) {
            this.keke_filter = keke_filter;
        }

        public int getLow_beauty() {
            return low_beauty;
        }

        public void setLow_beauty(int low_beauty) {
            this.low_beauty = low_beauty;
        }

    }

    /**
     * Holds two strings, feed and host, which stay null until their setters are called; it is
     * serialized as part of Data.
     */
    @Keep
    public static class Domain implements Serializable {
        private static final long serialVersionUID = -4844154486208225107L;
        private String feed;
        private String host;

        public void setFeed(String feed) {
            this.feed = feed;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getFeed() {
            return feed;
        }

        public String getHost() {
            return host;
        }
    }

}

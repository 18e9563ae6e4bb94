/*
 * Holds a configuration response as plain serializable data: a status code, an error message and a
 * Data payload, with Data in turn holding nested UGC and Domain groups. Every type only stores and
 * returns values through setters and getters, with no validation, defaults or derived values, so
 * whatever fills the object decides what a reader sees. Because all of these types take part in
 * Java serialization, their field names, field types and serialVersionUID values together decide
 * whether instances written earlier can still be read back.
 */
package com.calbenor.base.manager.onlineConfig;

import java.io.Serializable;

/**
 * Package-private, so only code in this package can name this type or its nested types.
 */
class OnlineConfigResponse implements Serializable {

    /**
     * Changing this number makes earlier serialized responses fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 8943087753658352708L;

    private Data data;
    private String errMsg;
    /**
     * A primitive int, so a response whose status was never set reads as 0, not as absent.
     */
    private int status;

    public void setData(Data data) {
        this.data = data;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Groups the configuration values. Fields typed as primitive int read 0 when never set, while
     * the String, Boolean, Long and nested object fields read null.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 2461874297913580460L;

        /**
         * Field names are kept exactly as written. Renaming one changes the serialized form, so
         * reading older stored data would leave the renamed field at its default.
         */
        private String apollo_cd;
        private String apollo_preload;
        private Boolean is_api_encry;
        private String app_scan;
        private String select_quality_by_network;
        private int newCore;
        private String location;
        private String country;
        private int preload;
        private int feed_refresh_time;
        /**
         * UGC and Domain implement Serializable themselves. A non-null field of a type that did
         * not would make writing the whole Data fail with NotSerializableException.
         */
        private UGC ugc_generate;
        private Domain domain;
        private String playDetail;
        private int feedUnderWater;
        private int feedPageSize;
        private Long lastupdatetime;

        private String recordConfig;


        public void setApollo_cd(String apollo_cd) {
            this.apollo_cd = apollo_cd;
        }

        public void setApollo_preload(String apollo_preload) {
            this.apollo_preload = apollo_preload;
        }

        public void setApp_scan(String app_scan) {
            this.app_scan = app_scan;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setDomain(Domain domain) {
            this.domain = domain;
        }

        public void setFeedPageSize(int feedPageSize) {
            this.feedPageSize = feedPageSize;
        }

        public void setFeedUnderWater(int feedUnderWater) {
            this.feedUnderWater = feedUnderWater;
        }

        public void setFeed_refresh_time(int feed_refresh_time) {
            this.feed_refresh_time = feed_refresh_time;
        }

        public void setIs_api_encry(Boolean is_api_encry) {
            this.is_api_encry = is_api_encry;
        }

        public void setLastupdatetime(Long lastupdatetime) {
            this.lastupdatetime = lastupdatetime;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setNewCore(int newCore) {
            this.newCore = newCore;
        }

        public void setPlayDetail(String playDetail) {
            this.playDetail = playDetail;
        }

        public void setPreload(int preload) {
            this.preload = preload;
        }

        public void setRecordConfig(String recordConfig) {
            this.recordConfig = recordConfig;
        }

        public void setSelect_quality_by_network(String select_quality_by_network) {
            this.select_quality_by_network = select_quality_by_network;
        }

        public void setUgc_generate(UGC ugc_generate) {
            this.ugc_generate = ugc_generate;
        }

        /**
         * May be null if never set. Assigning the result to a long unboxes it and throws
         * NullPointerException in that case.
         */
        public Long getLastupdatetime() {
            return lastupdatetime;
        }

        public String getCountry() {
            return country;
        }

        public UGC getUgc_generate() {
            return ugc_generate;
        }

        public Domain getDomain() {
            return domain;
        }

        public int getPreload() {
            return preload;
        }

        public int getFeed_refresh_time() {
            return feed_refresh_time;
        }

        public String getApollo_cd() {
            return apollo_cd;
        }

        public String getApollo_preload() {
            return apollo_preload;
        }

        public String getApp_scan() {
            return app_scan;
        }

        public String getSelect_quality_by_network() {
            return select_quality_by_network;
        }

        public String getLocation() {
            return location;
        }

        public int getFeedUnderWater() {
            return feedUnderWater;
        }

        public int getFeedPageSize() {
            return feedPageSize;
        }

        public String getRecordConfig() {
            return recordConfig;
        }

        /**
         * Returns a Boolean that may be null. Unboxing it straight into a boolean then throws
         * NullPointerException, so callers need a null check.
         */
        public Boolean getIs_api_encry() {
            return is_api_encry;
        }

        public String getPlayDetail() {
            return playDetail;
        }

        public int getNewCore() {
            return newCore;
        }

    }

    /**
     * Static nested, so instances exist independently of any response object. brand is its only
     * non-numeric field.
     */
    public static class UGC implements Serializable {


        private static final long serialVersionUID = 5876695056156500399L;
        private int encode_resolution_ratio;
        private int advanced_beauty;
        private String brand;
        private int keke_filter;
        private int low_beauty;

        public void setAdvanced_beauty(int advanced_beauty) {
            this.advanced_beauty = advanced_beauty;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setEncode_resolution_ratio(int encode_resolution_ratio) {
            this.encode_resolution_ratio = encode_resolution_ratio;
        }

        public void setKeke_filter(int keke_filter) {
            this.keke_filter = keke_filter;
        }

        public void setLow_beauty(int low_beauty) {
            this.low_beauty = low_beauty;
        }

        public int getLow_beauty() {
            return low_beauty;
        }

        public int getKeke_filter() {
            return keke_filter;
        }

        public int getEncode_resolution_ratio() {
            return encode_resolution_ratio;
        }

        public int getAdvanced_beauty() {
            return advanced_beauty;
        }

        public String getBrand() {
            return brand;
        }
    }

    /**
     * Holds two strings. Like the other nested types, it is static and serializable so that Data
     * can carry it.
     */
    static class Domain implements Serializable {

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

/*
 * A reply holding the four privacy settings (comment, message, follow, download), parsed by
 * fastjson into a status, an error message and a nested PrivacyData. Only setters, getters and
 * toString are defined, so any meaning of the integer values lies with the callers.
 */
package com.calbenor.android.entity.setting;

import com.alibaba.fastjson.annotation.JSONField;

public class PrivacyResponse {

    /**
     * Defaults to 0 when the JSON has no "status" key. PrivacyFollowResponse instead starts its
     * status at -1, so the two replies mark an absent status differently.
     */
    @JSONField(name = "status")
    private int status;

    @JSONField(name = "errMsg")
    private String errMsg;

    /**
     * Null when the body has no "data" object, in which case any getter called on the result of
     * getData throws.
     */
    @JSONField(name = "data")
    private PrivacyData data;

    public void setData(PrivacyData data) {
        this.data = data;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String toString() {
        return "PrivacyResponse(status=" + this.getStatus() + ", errMsg=" + this.getErrMsg() + ", data=" + this.getData() + ")";
    }

    public int getStatus() {
        return this.status;
    }

    public String getErrMsg() {
        return this.errMsg;
    }

    public PrivacyData getData() {
        return this.data;
    }

    /**
     * Each field maps a snake_case JSON key onto a camelCase field. Every setting is a plain int,
     * so a key missing from the body reads back as 0, the same as an explicit 0.
     */
    public static class PrivacyData {

        @JSONField(name = "comment_privacy")
        private int commentPrivacy;

        @JSONField(name = "message_privacy")
        private int messagePrivacy;

        @JSONField(name = "follow_privacy")
        private int followPrivacy;

        @JSONField(name = "download_privacy")
        private int downloadPrivacy;


        public void setCommentPrivacy(int commentPrivacy) {
            this.commentPrivacy = commentPrivacy;
        }

        public void setDownloadPrivacy(int downloadPrivacy) {
            this.downloadPrivacy = downloadPrivacy;
        }

        public void setFollowPrivacy(int followPrivacy) {
            this.followPrivacy = followPrivacy;
        }

        public void setMessagePrivacy(int messagePrivacy) {
            this.messagePrivacy = messagePrivacy;
        }

        /**
         * Goes through the getters in the order comment, message, follow, download. This differs
         * from the order the fields are declared in.
         */
        public String toString() {
            return "PrivacyResponse.PrivacyData(commentPrivacy=" + this.getCommentPrivacy() + ", messagePrivacy=" + this.getMessagePrivacy() + ", followPrivacy=" + this.getFollowPrivacy() + ", downloadPrivacy=" + this.getDownloadPrivacy() + ")";
        }

        public int getCommentPrivacy() {
            return this.commentPrivacy;
        }

        public int getMessagePrivacy() {
            return this.messagePrivacy;
        }

        public int getFollowPrivacy() {
            return this.followPrivacy;
        }

        public int getDownloadPrivacy() {
            return this.downloadPrivacy;
        }
    }
}

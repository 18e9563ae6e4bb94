/*
 * A reply carrying only the follow-privacy setting, parsed by fastjson into a status, an error
 * message and a nested data object that holds one integer.
 */
package com.calbenor.android.entity.setting;

import com.alibaba.fastjson.annotation.JSONField;

public class PrivacyFollowResponse {

    /**
     * Starts at -1 rather than 0, so a body with no "status" key can be told apart from one whose
     * status is 0.
     */
    @JSONField(name = "status")
    private int status = -1;

    @JSONField(name = "errMsg")
    private String errMsg;

    @JSONField(name = "data")
    private PrivacyFollowData data;

    public void setData(PrivacyFollowData data) {
        this.data = data;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String toString() {
        return "PrivacyFollowResponse(status=" + this.getStatus() + ", errMsg=" + this.getErrMsg() + ", data=" + this.getData() + ")";
    }

    public int getStatus() {
        return this.status;
    }

    public String getErrMsg() {
        return this.errMsg;
    }

    public PrivacyFollowData getData() {
        return this.data;
    }

    /**
     * Built from the JSON "data" object. It reads only "follow_privacy"; other keys in that object
     * are not kept.
     */
    public static class PrivacyFollowData {

        /**
         * A missing key leaves this at 0.
         */
        @JSONField(name = "follow_privacy")
        private int followPrivacy;

        public void setFollowPrivacy(int followPrivacy) {
            this.followPrivacy = followPrivacy;
        }

        public String toString() {
            return "PrivacyFollowResponse.PrivacyFollowData(followPrivacy=" + this.getFollowPrivacy() + ")";
        }

        public int getFollowPrivacy() {
            return this.followPrivacy;
        }
    }
}

/*
 * Holds the user id and name under the field names atUserId and atUserName used in the upload
 * JSON.
 */
package com.ali.android.record.bridge.upload.bean;

/**
 * An @-user as the upload's atUserDetail JSON sends it.
 */
public class UploadAtUserBean {
    private String atUserId;
    private String atUserName;

    public String getAtUserId() {
        return atUserId;
    }

    public void setAtUserId(String atUserId) {
        this.atUserId = atUserId;
    }

    public String getAtUserName() {
        return atUserName;
    }

    public void setAtUserName(String atUserName) {
        this.atUserName = atUserName;
    }
}

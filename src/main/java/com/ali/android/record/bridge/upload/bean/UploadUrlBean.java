/*
 * Holds a status code and a string payload for an upload URL response.
 */
package com.ali.android.record.bridge.upload.bean;

import android.support.annotation.Keep;

@Keep
public class UploadUrlBean {
    /**
     * Starts at -1, so a bean whose status is never set differs from any response that sets 0.
     */
    private int status = -1;

    private String data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "UploadUrlBean(" +
                "status=" + getStatus() +
                ", data=" + getData() +
                ")";
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}

/*
 * A red-dot reply as fastjson reads it: a status code, a message and a list of RedPointItem
 * entries.
 */
package com.calbenor.android.entity.redpoint;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class RedPointResponse {

    @JSONField(name = "status")
    private int status;

    /**
     * Either JSON key "message" or "msg" fills this field.
     */
    @JSONField(alternateNames = {"message", "msg"})
    private String msg;

    /**
     * Stays null when the JSON has no "items" key, so callers need to check for null before
     * iterating.
     */
    @JSONField(name = "items")
    private List<RedPointItem> items;

    public void setItems(List<RedPointItem> items) {
        this.items = items;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String toString() {
        return "RedPointResponse(status=" + this.getStatus() + ", msg=" + this.getMsg() + ", items=" + this.getItems() + ")";
    }

    public int getStatus() {
        return this.status;
    }

    public String getMsg() {
        return this.msg;
    }

    public List<RedPointItem> getItems() {
        return this.items;
    }
}

/*
 * Holds one pushed socket message as two strings, an action and a payload. fastjson fills them
 * from the JSON keys "action" and "payload", and toString prints both through the getters.
 */
package com.calbenor.base.net.socket.internal.push;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MGSockPushBean implements Serializable {

    /**
     * 需要执行的操作
     */
    @JSONField(name = "action")
    private String action;

    /**
     * 消息内容
     */
    @JSONField(name = "payload")
    private String  payload;

    public void setAction(String action) {
        this.action = action;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "MGSockPushBean(action=" + this.getAction() + ", payload=" + this.getPayload() + ")";
    }

    public String getAction() {
        return action;
    }

    public String getPayload() {
        return payload;
    }
}

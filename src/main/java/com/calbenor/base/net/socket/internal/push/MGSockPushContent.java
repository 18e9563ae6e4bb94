/*
 * Unwraps a pushed socket message. parseBean reads the raw bytes of a MessageBody and parses them
 * with fastjson into an object whose "content" key holds an MGSockPushBean, then returns that
 * bean.
 */
package com.calbenor.base.net.socket.internal.push;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.calbenor.base.net.socket.MessageBody;

import java.io.Serializable;

public class MGSockPushContent implements Serializable {

    @JSONField(name = "content")
    private MGSockPushBean bean;

    public void setBean(MGSockPushBean bean) {
        this.bean = bean;
    }

    @Override
    public String toString() {
        return "MGSockPushContent(bean=" + this.getBean() + ")";
    }

    public MGSockPushBean getBean() {
        return bean;
    }

    /**
     * Returns null in three cases: the parse yields null, the JSON has no "content" key, or
     * parsing throws. A thrown exception is printed and swallowed, so callers must check for null
     * rather than catch.
     */
    public static MGSockPushBean parseBean(MessageBody messageBody) {
        try {
            MGSockPushContent pushContent = JSONObject.parseObject(messageBody.readBytes(), MGSockPushContent.class);
            if(pushContent != null) {
                return pushContent.getBean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * The common base of API answers, which fastjson fills and writes through its getters and setters.
 */
package com.calbenor.base.net.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The envelope of every API answer: status 0 is success, msg tells why otherwise.
 */
@Keep
public class BaseApiModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * An alias of getMsg; serialize=false stops fastjson from writing the same text a second time
     * as a message field.
     */
    @JSONField(serialize = false)
    public String getMessage() {
        return msg;
    }
}

/*
 * A serializable response model that pairs a message string with a nested Data object holding a
 * list of integers.
 */
package com.calbenor.base.model.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class SettingV1L2 implements Serializable {

    private static final long serialVersionUID = -3246386302099420549L;
    /**
     * msg : string
     * data : {}
     */
    public String msg;
    /**
     * The fields are public and also have accessors, so they can be read or replaced directly
     * without going through the setters.
     */
    public Data data;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    @Keep
    public static class Data implements Serializable {
        public static final long serialVersionUID = 3064807746516533526L;
        /**
         * Stored by reference; serializing Data fails unless this list is a serializable List
         * implementation.
         */
        public List<Integer> l2;

        public void setL2(List<Integer> l2) {
            this.l2 = l2;
        }

        public List<Integer> getL2() {
            return l2;
        }
    }
}

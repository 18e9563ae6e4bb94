/*
 * One red-dot entry as fastjson reads it from JSON, with plain setters and getters. Three fields
 * take JSON keys that differ from their Java names: redDotType fills type, number fills num, and
 * detail fills extra.
 */
package com.calbenor.android.entity.redpoint;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class RedPointItem implements Serializable {

    /**
     * Fixes the serialized form so that Java serialization of this Serializable class stays
     * compatible while the field set is unchanged.
     */
    private static final long serialVersionUID = 2947935834999491910L;

    @JSONField(name = "redDotType")
    private int type;

    @JSONField(name = "show")
    private boolean show;

    @JSONField(name = "number")
    private int num;

    @JSONField(name = "time")
    private String time;

    @JSONField(name = "img")
    private String img;

    /**
     * Filled from the JSON key "detail", not "extra". A body without that key leaves it null.
     */
    @JSONField(name = "detail")
    private String extra;

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reads each field through its getter, so a null time, img or extra prints as "null".
     */
    public String toString() {
        return "RedPointItem(type=" + this.getType() + ", show=" + this.isShow() + ", num=" + this.getNum() + ", time=" + this.getTime() + ", img=" + this.getImg() + ", extra=" + this.getExtra() + ")";
    }

    public int getType() {
        return this.type;
    }

    public boolean isShow() {
        return this.show;
    }

    public int getNum() {
        return this.num;
    }

    public String getTime() {
        return this.time;
    }

    public String getImg() {
        return this.img;
    }

    public String getExtra() {
        return this.extra;
    }
}

/*
 * Serializable music record made only of public fields with no methods, so callers read and write
 * it directly; unset strings stay null and ints stay 0.
 */
package com.calbenor.base.basefragment.model.detail;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class MusicBean implements Serializable {

    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 7623870528703058660L;

    public int creationType;

    public int deleted;

    public int duration;

    public int startTime;

    public int videoCount;

    /**
     * MageId
     */
    public String mageId;

    /**
     * id
     */
    public String id;

    /**
     * 标题
     */
    public String title;

    /**
     * 演唱者
     */
    public String singer;

    /**
     * 封面
     */
    public String poster;

    /**
     * md5
     */
    public String md5;

    /**
     * 音乐url
     */
    public String url;

    public int videoPlayCount;

    /**
     * 是否有字幕
     */
    public int hasSubtitle;

    public String sourceId;

    public int tabId;

    public int recommend;

    public String newTabName;

    public int viewOrder;

    /**
     * 用户ID
     */
    public String uid;
}

/*
 * Mutable per-item state bag that EntityWrapper creates lazily and hands out through
 * getCustomInfo, so every caller of one wrapper reads and writes the same instance. It is
 * Serializable, but the listener field is transient and comes back null after deserialization; all
 * other fields are plain values restored as written.
 */
package com.calbenor.base.basefragment.model;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class CustomInfo implements Serializable {
    private static final long serialVersionUID = -7534812412066278442L;
    /**
     * Defaults to 0 until setFeedPos is called.
     */
    private int feedPos = 0;                  //信息流位置
    private String recoid;
    private String recType;              //推荐算法
    private boolean debugContentShow;   //是否显示debug内容
    /**
     * Held weakly and never serialized: callers must null-check both the reference and its get()
     * result, since the target may be collected or the field lost on deserialization.
     */
    private transient WeakReference<Object> customListener;
    private int likesAnonymousCount; //未登陆用户点赞数
    private boolean showGuide; //是否显示引导
    /**
     * Both mock flags default to false and only change through their setters.
     */
    private boolean mock = false;   //是否用于Mock
    private boolean fixedBgClrByMock = false; //是否用于固定背景颜色

    public boolean isShowGuide() {
        return showGuide;
    }

    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
    }

    public boolean isMock() {
        return mock;
    }

    public void setMock(boolean mock) {
        this.mock = mock;
    }

    public boolean isFixedBgClrByMock() {
        return fixedBgClrByMock;
    }

    public void setFixedBgClrByMock(boolean fixedBgClrByMock) {
        this.fixedBgClrByMock = fixedBgClrByMock;
    }

    public int getFeedPos() {
        return feedPos;
    }

    public void setFeedPos(int feedPos) {
        this.feedPos = feedPos;
    }

    public String getRecoid() {
        return recoid;
    }

    public void setRecoid(String recoid) {
        this.recoid = recoid;
    }

    public WeakReference<Object> getCustomListener() {
        return customListener;
    }

    public void setCustomListener(WeakReference<Object> customListener) {
        this.customListener = customListener;
    }

    public String getRecType() {
        return recType;
    }

    public void setRecType(String recType) {
        this.recType = recType;
    }

    public boolean isDebugContentShow() {
        return debugContentShow;
    }

    public void setDebugContentShow(boolean debugContentShow) {
        this.debugContentShow = debugContentShow;
    }

    public int getLikesAnonymousCount() {
        return likesAnonymousCount;
    }

    public void setLikesAnonymousCount(int likesAnonymousCount) {
        this.likesAnonymousCount = likesAnonymousCount;
    }
}

/*
 * Serializable video holder with nine fields. Each field is public and also has its own getter and
 * setter, so direct writes and setter calls reach the same state with no checks or conversion.
 * Nothing is derived: each accessor just returns or stores its field.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

public class VideoDetail implements Serializable {

    private static final long serialVersionUID = -7352482863269243399L;

    public String playLDUrl;

    public String sdAuthKey;

    public String ldAuthKey;

    public boolean allowDuet;

    public boolean isDueted;

    public String duetVid;

    public int duetCount;

    public int autoPlay;

    public int cardMarkType;

    public void setAllowDuet(boolean allowDuet) {
        this.allowDuet = allowDuet;
    }

    public void setAutoPlay(int autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCardMarkType(int cardMarkType) {
        this.cardMarkType = cardMarkType;
    }

    public void setDuetCount(int duetCount) {
        this.duetCount = duetCount;
    }

    public void setDuetVid(String duetVid) {
        this.duetVid = duetVid;
    }

    /**
     * The boolean field is named isDueted, but this setter and the isDueted() getter follow bean
     * naming, so JavaBeans introspection sees a property called dueted while field-based tools see
     * isDueted.
     */
    public void setDueted(boolean dueted) {
        isDueted = dueted;
    }

    public void setLdAuthKey(String ldAuthKey) {
        this.ldAuthKey = ldAuthKey;
    }

    public void setPlayLDUrl(String playLDUrl) {
        this.playLDUrl = playLDUrl;
    }

    public void setSdAuthKey(String sdAuthKey) {
        this.sdAuthKey = sdAuthKey;
    }

    public String getPlayLDUrl() {
        return playLDUrl;
    }

    public String getSdAuthKey() {
        return sdAuthKey;
    }

    public String getLdAuthKey() {
        return ldAuthKey;
    }

    public boolean isAllowDuet() {
        return allowDuet;
    }

    public boolean isDueted() {
        return isDueted;
    }

    public String getDuetVid() {
        return duetVid;
    }

    public int getDuetCount() {
        return duetCount;
    }

    public int getAutoPlay() {
        return autoPlay;
    }

    public int getCardMarkType() {
        return cardMarkType;
    }
}

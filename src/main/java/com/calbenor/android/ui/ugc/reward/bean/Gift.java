/*
 * Serializable value object describing one reward gift: its id, title, preview and item URLs, a
 * zip name, a diamond cost, an update time and a count. Fields are read and written through plain
 * getters and setters that store values as given, with no validation or defaults beyond Java's
 * zero and null.
 */
package com.calbenor.android.ui.ugc.reward.bean;

import java.io.Serializable;

public class Gift implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized gifts readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -5766878099139955539L;
    private int id;
    private String title;
    private String previewUrl;
    private String giftItemUrl;
    private String zipName;
    /**
     * Plain int with no range check, so zero or negative costs are stored unchanged.
     */
    private int diamondCount;
    private long updateTime;
    /**
     * Held independently of diamondCount; no method here combines the two.
     */
    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    public void setDiamondCount(int diamondCount) {
        this.diamondCount = diamondCount;
    }

    public void setGiftItemUrl(String giftItemUrl) {
        this.giftItemUrl = giftItemUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getGiftItemUrl() {
        return giftItemUrl;
    }

    public String getZipName() {
        return zipName;
    }

    public int getDiamondCount() {
        return diamondCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getCount() {
        return count;
    }
}

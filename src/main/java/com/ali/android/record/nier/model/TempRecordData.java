/*
 * Keeps three separate snapshots of a Video's music, magic, filter, record speed and beauty level:
 * one for normal recording, one for recreate and one for duet. Each save method copies those five
 * values from a Video into its own slot, and the matching restore method writes them back.
 * resetVideoData writes defaults into the Video without touching any slot. The save methods read
 * getRecord() without a null check, while every restore method checks it and skips speed and
 * beauty when it is null.
 */
package com.ali.android.record.nier.model;

import java.io.Serializable;

public class TempRecordData implements Serializable {
    /**
     * Fixed serialization id; if it changes, instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5917360369618958764L;

    //--Temp--//
    private Music tempMusic;
    private Filter tempFilter;
    private Magic tempMagic;
    /**
     * A slot that was never saved restores speed 1.0f rather than 0, but restores beauty 0, not
     * the 3 that resetVideoData writes.
     */
    private float tempSpeed = 1.0f;
    private int tempBeauty;
    //--Temp Recreate--//
    private Music tempRecreateMusic;
    private Filter tempRecreateFilter;
    private Magic tempRecreateMagic;
    private float tempRecreateSpeed = 1.0f;
    private int tempRecreateBeauty;
    //--Temp Duet--//
    private Music tempDuetMusic;
    private Filter tempDuetFilter;
    private Magic tempDuetMagic;
    /**
     * Null magic and filter, speed exactly 1.0f and beauty 0 are the starting values that
     * restoreDuetData treats as "never customised".
     */
    private float tempDuetSpeed = 1.0f;
    private int tempDuetBeauty;


    public void setTempBeauty(int tempBeauty) {
        this.tempBeauty = tempBeauty;
    }

    public void setTempDuetBeauty(int tempDuetBeauty) {
        this.tempDuetBeauty = tempDuetBeauty;
    }

    public void setTempDuetFilter(Filter tempDuetFilter) {
        this.tempDuetFilter = tempDuetFilter;
    }

    public void setTempDuetMagic(Magic tempDuetMagic) {
        this.tempDuetMagic = tempDuetMagic;
    }

    public void setTempDuetMusic(Music tempDuetMusic) {
        this.tempDuetMusic = tempDuetMusic;
    }

    public void setTempDuetSpeed(float tempDuetSpeed) {
        this.tempDuetSpeed = tempDuetSpeed;
    }

    public void setTempFilter(Filter tempFilter) {
        this.tempFilter = tempFilter;
    }

    public void setTempMagic(Magic tempMagic) {
        this.tempMagic = tempMagic;
    }

    public void setTempMusic(Music tempMusic) {
        this.tempMusic = tempMusic;
    }

    public void setTempRecreateBeauty(int tempRecreateBeauty) {
        this.tempRecreateBeauty = tempRecreateBeauty;
    }

    public void setTempRecreateFilter(Filter tempRecreateFilter) {
        this.tempRecreateFilter = tempRecreateFilter;
    }

    public void setTempRecreateMagic(Magic tempRecreateMagic) {
        this.tempRecreateMagic = tempRecreateMagic;
    }

    public void setTempRecreateMusic(Music tempRecreateMusic) {
        this.tempRecreateMusic = tempRecreateMusic;
    }

    public void setTempRecreateSpeed(float tempRecreateSpeed) {
        this.tempRecreateSpeed = tempRecreateSpeed;
    }

    public void setTempSpeed(float tempSpeed) {
        this.tempSpeed = tempSpeed;
    }

    public Music getTempMusic() {
        return tempMusic;
    }

    public Filter getTempFilter() {
        return tempFilter;
    }

    public Magic getTempMagic() {
        return tempMagic;
    }

    public float getTempSpeed() {
        return tempSpeed;
    }

    public int getTempBeauty() {
        return tempBeauty;
    }

    public Music getTempRecreateMusic() {
        return tempRecreateMusic;
    }

    public Filter getTempRecreateFilter() {
        return tempRecreateFilter;
    }

    public Magic getTempRecreateMagic() {
        return tempRecreateMagic;
    }

    public float getTempRecreateSpeed() {
        return tempRecreateSpeed;
    }

    public int getTempRecreateBeauty() {
        return tempRecreateBeauty;
    }

    public Music getTempDuetMusic() {
        return tempDuetMusic;
    }

    public Filter getTempDuetFilter() {
        return tempDuetFilter;
    }

    public Magic getTempDuetMagic() {
        return tempDuetMagic;
    }

    public float getTempDuetSpeed() {
        return tempDuetSpeed;
    }

    public int getTempDuetBeauty() {
        return tempDuetBeauty;
    }

    /**
     * Stores references to the video's own objects, so later changes made inside those objects
     * also show up in this snapshot; the video's record must be non-null or this throws
     * NullPointerException.
     */
    public void saveNormalVideoData(Video video) {
        tempMusic = video.getMusic();
        tempMagic = video.getMagic();
        tempFilter = video.getFilter();
        tempSpeed = video.getRecord().getSpeed();
        tempBeauty = video.getRecord().getBeautyLevel();
    }

    /**
     * Same as saveNormalVideoData, but fills only the recreate slot, so the other two slots keep
     * their values.
     */
    public void saveRecreateData(Video video) {
        tempRecreateMusic = video.getMusic();
        tempRecreateMagic = video.getMagic();
        tempRecreateFilter = video.getFilter();
        tempRecreateSpeed = video.getRecord().getSpeed();
        tempRecreateBeauty = video.getRecord().getBeautyLevel();
    }

    /**
     * Same copy into the duet slot; restoreDuetData and restoreDuetVideoData read it back.
     */
    public void saveDuetVideoData(Video video) {
        tempDuetMusic = video.getMusic();
        tempDuetMagic = video.getMagic();
        tempDuetFilter = video.getFilter();
        tempDuetSpeed =  video.getRecord().getSpeed();
        tempDuetBeauty = video.getRecord().getBeautyLevel();
    }

    /**
     * Writes beauty 3 and countdown 0 to the video; no slot stores a countdown, so a later restore
     * leaves it at 0; requires a non-null record.
     */
    public void resetVideoData(Video video) {
        //设置为默认值
        video.setFilter(null);
        video.setMagic(null);
        video.setMusic(null);
        video.getRecord().setSpeed(1.0f);
        video.getRecord().setBeautyLevel(3);
        video.getRecord().setCountDown(0);
    }

    /**
     * With a null record only music, magic and filter are restored; speed and beauty stay as they
     * were.
     */
    public void restoreNormalVideoData(Video video) {
        video.setMusic(tempMusic);
        video.setMagic(tempMagic);
        video.setFilter(tempFilter);
        if (video.getRecord() != null) {
            video.getRecord().setSpeed(tempSpeed);
            video.getRecord().setBeautyLevel(tempBeauty);
        }
    }

    /**
     * When targetVideo is non-null its music is always used; music is left unchanged when
     * targetVideo is null.
     */
    public void restoreDuetData(Video video, Video targetVideo) {
        if (targetVideo != null) {
            video.setMusic(targetVideo.getMusic());
            // Exact float comparison works because the default is the same 1.0f literal. Example:
            // magic and filter null, speed 1.0f, beauty 0 copies the target's effects; the same
            // slot with beauty 2 keeps the saved values. A duet slot deliberately saved with
            // exactly these values can't be told apart from an unsaved one. The target's record
            // must be non-null whenever the video's record is.
            if (tempDuetMagic == null
                    && tempDuetFilter == null
                    && tempDuetSpeed == 1.0f
                    && tempDuetBeauty == 0) {
                //设置合拍前的特效，并非是上次设置的自定义特效
                video.setMagic(targetVideo.getMagic());
                video.setFilter(targetVideo.getFilter());
                if (video.getRecord() != null) {
                    video.getRecord().setSpeed(targetVideo.getRecord().getSpeed());
                    video.getRecord().setBeautyLevel(targetVideo.getRecord().getBeautyLevel());
                }
                return;
            }
        }
        //设置合拍之前自定义的特效
        video.setMagic(tempDuetMagic);
        video.setFilter(tempDuetFilter);
        if (video.getRecord() != null) {
            video.getRecord().setSpeed(tempDuetSpeed);
            video.getRecord().setBeautyLevel(tempDuetBeauty);
        }
    }

    /**
     * Unlike restoreDuetData, this also takes music from the duet slot and has no fallback to
     * another video.
     */
    public void restoreDuetVideoData(Video video) {
        video.setMusic(tempDuetMusic);
        video.setMagic(tempDuetMagic);
        video.setFilter(tempDuetFilter);
        if (video.getRecord() != null) {
            video.getRecord().setSpeed(tempDuetSpeed);
            video.getRecord().setBeautyLevel(tempDuetBeauty);
        }
    }

    /**
     * Writes back the recreate slot, including its music; null fields in the slot clear the
     * video's values.
     */
    public void restoreRecreateData(Video video) {
        video.setMusic(tempRecreateMusic);
        video.setMagic(tempRecreateMagic);
        video.setFilter(tempRecreateFilter);
        if (video.getRecord() != null) {
            video.getRecord().setSpeed(tempRecreateSpeed);
            video.getRecord().setBeautyLevel(tempRecreateBeauty);
        }
    }
}

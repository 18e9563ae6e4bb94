/*
 * Carries twelve string attributes and two int codes describing a chosen music track as a
 * Parcelable record, built through the Lombok builder or the public constructor and read back only
 * through getters. Values cross component boundaries by writeToParcel and the protected parcel
 * constructor, which must handle the fields in one sequence: the twelve strings in declaration
 * order, then creationType and musicType as ints.
 */
package com.ali.android.record.nier.model.log;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Builder;

/**
 * The generated builder calls a constructor taking every field in declaration order, which the
 * public constructor below supplies.
 */
@Builder
public class MusicLog implements Parcelable {
    /**
     * 一级分类
     */
    private String musicClass;
    /**
     * 二级分类
     */
    private String musicCate;
    /**
     * 在列表第几个
     */
    private String musicPos;
    /**
     * 音乐的开始时间
     */
    private String musicStart;
    /**
     * 音乐的结束时间
     */
    private String musicEnd;
    /**
     * 音乐id
     */
    private String musicId;
    /**
     * 音乐的地址
     */
    private String musicPath;
    /**
     * 音乐title
     */
    private String musicTitle;
    /**
     * 音乐标签id
     */
    private String musicTabId;
    /**
     * 音乐的缩略图
     */
    private String musicThumbnail;
    /**
     * 音乐的海报图
     */
    private String musicPoster;
    /**
     * 作者
     */
    private String musicSinger;
    /**
     * 创作类型
     */
    private int creationType;
    /**
     * 音乐类型
     */
    private int musicType;

    public String getMusicClass() {
        return musicClass;
    }

    public String getMusicCate() {
        return musicCate;
    }

    public String getMusicPos() {
        return musicPos;
    }

    public String getMusicStart() {
        return musicStart;
    }

    public String getMusicEnd() {
        return musicEnd;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public String getMusicTabId() {
        return musicTabId;
    }

    public String getMusicThumbnail() {
        return musicThumbnail;
    }

    public String getMusicPoster() {
        return musicPoster;
    }

    public String getMusicSinger() {
        return musicSinger;
    }

    public int getCreationType() {
        return creationType;
    }

    public int getMusicType() {
        return musicType;
    }

    /**
     * Parameter order matches field declaration order, which the builder relies on when it calls
     * this constructor, so a new field must be added here in the same position.
     */
    public MusicLog(String musicClass, String musicCate, String musicPos, String musicStart, String musicEnd, String musicId, String musicPath, String musicTitle, String musicTabId, String musicThumbnail, String musicPoster, String musicSinger, int creationType, int musicType) {
        this.musicClass = musicClass;
        this.musicCate = musicCate;
        this.musicPos = musicPos;
        this.musicStart = musicStart;
        this.musicEnd = musicEnd;
        this.musicId = musicId;
        this.musicPath = musicPath;
        this.musicTitle = musicTitle;
        this.musicTabId = musicTabId;
        this.musicThumbnail = musicThumbnail;
        this.musicPoster = musicPoster;
        this.musicSinger = musicSinger;
        this.creationType = creationType;
        this.musicType = musicType;
    }

    /**
     * Reads the twelve strings and then the two ints in the exact order writeToParcel writes them;
     * a parcel stores no field names, so swapping two reads would silently put values into the
     * wrong fields.
     */
    protected MusicLog(Parcel in) {
        musicClass = in.readString();
        musicCate = in.readString();
        musicPos = in.readString();
        musicStart = in.readString();
        musicEnd = in.readString();
        musicId = in.readString();
        musicPath = in.readString();
        musicTitle = in.readString();
        musicTabId = in.readString();
        musicThumbnail = in.readString();
        musicPoster = in.readString();
        musicSinger = in.readString();
        // The ints are read last because they were written last; reading them earlier would
        // misalign every value after them.
        creationType = in.readInt();
        musicType = in.readInt();
    }

    /**
     * Returns 0 because no field holds a file descriptor, only strings and ints.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the contract with the parcel constructor: musicClass first, musicSinger
     * as the last string, then creationType and musicType.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicClass);
        dest.writeString(musicCate);
        dest.writeString(musicPos);
        dest.writeString(musicStart);
        dest.writeString(musicEnd);
        dest.writeString(musicId);
        dest.writeString(musicPath);
        dest.writeString(musicTitle);
        dest.writeString(musicTabId);
        dest.writeString(musicThumbnail);
        dest.writeString(musicPoster);
        dest.writeString(musicSinger);
        dest.writeInt(creationType);
        dest.writeInt(musicType);
    }

    /**
     * The Parcel framework looks up this static CREATOR field by name to rebuild MusicLog objects;
     * newArray only allocates an array of the given size with every slot null.
     */
    public static final Creator<MusicLog> CREATOR = new Creator<MusicLog>() {
        @Override
        public MusicLog createFromParcel(Parcel in) {
            return new MusicLog(in);
        }

        @Override
        public MusicLog[] newArray(int size) {
            return new MusicLog[size];
        }
    };
}

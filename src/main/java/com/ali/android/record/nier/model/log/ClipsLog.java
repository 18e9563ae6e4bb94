/*
 * Groups lists of makeup, beauty, filter and effect log entries, with Lombok generating getters
 * and setters, and moves them between components as a Parcelable. The makeup, filter and effect
 * lists hold Parcelable entries that are rebuilt through each entry type's CREATOR. Beauty entries
 * are plain strings.
 */
package com.ali.android.record.nier.model.log;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * @Description: 美化日志
 */
@Getter
@Setter
public class ClipsLog implements Parcelable {

    /**
     * 美妆日志
     */
    private List<MakeupLog> makeupLogList;

    /**
     * 美颜日志
     */
    private List<String> beautyLogList;

    /**
     * 滤镜
     */
    private List<FilterLog> filterLogList;

    /**
     * 特效
     */
    private List<MagicLog> magicLogList;

    public ClipsLog() {
    }

    private ClipsLog(Parcel in) {
        makeupLogList = in.createTypedArrayList(MakeupLog.CREATOR);
        beautyLogList = in.createStringArrayList();
        filterLogList = in.createTypedArrayList(FilterLog.CREATOR);
        magicLogList = in.createTypedArrayList(MagicLog.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lists are written in a fixed order that the Parcel constructor repeats. A null list
        // is written as null and read back as null, not as an empty list.
        dest.writeTypedList(makeupLogList);
        dest.writeStringList(beautyLogList);
        dest.writeTypedList(filterLogList);
        dest.writeTypedList(magicLogList);
    }

    public static final Creator<ClipsLog> CREATOR = new Creator<ClipsLog>() {
        @Override
        public ClipsLog createFromParcel(Parcel in) {
            return new ClipsLog(in);
        }

        @Override
        public ClipsLog[] newArray(int size) {
            return new ClipsLog[size];
        }
    };
}

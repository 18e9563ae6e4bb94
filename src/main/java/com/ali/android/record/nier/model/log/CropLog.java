/*
 * Records one crop step: durations and sizes before and after the crop as strings, clip counts,
 * rotation, a quick-upload flag, a start time and how often the cut length changed. Instances come
 * from the Lombok builder or all-args constructor, and only getters are generated. The Parcel
 * constructor and writeToParcel must list all twelve fields in the same order.
 */
package com.ali.android.record.nier.model.log;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * @Description: 裁剪日志
 */
@Getter
@AllArgsConstructor
@Builder
public class CropLog implements Parcelable {

    /**
     * 裁剪前时长
     */
    private String preLen;

    /**
     * 裁剪后时长
     */
    private String postLen;

    /**
     * 裁剪前大小
     */
    private String preSize;

    /**
     * 裁剪后大小
     */
    private String postSize;

    private String process;

    /**
     * 片段数
     */
    private String clipsCount;

    private String clipNum;

    /**
     * 视频角度
     */
    private int rotate;

    /**
     * 是否是极速模式
     */
    private boolean isQuickUpload;

    private int defaultNum;

    /**
     * 开始时间
     */
    private int startTime;

    /**
     * 修改截取时长次数
     */
    private int cutChangeTimes;

    private CropLog(Parcel in) {
        preLen = in.readString();
        postLen = in.readString();
        preSize = in.readString();
        postSize = in.readString();
        // Seven strings come first, then the int and byte fields. A new field must be inserted at
        // the same position both here and in writeToParcel, or every later value is read from the
        // wrong place.
        process = in.readString();
        clipsCount = in.readString();
        clipNum = in.readString();
        rotate = in.readInt();
        isQuickUpload = in.readByte() != 0;
        defaultNum = in.readInt();
        startTime = in.readInt();
        cutChangeTimes = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(preLen);
        dest.writeString(postLen);
        dest.writeString(preSize);
        dest.writeString(postSize);
        dest.writeString(process);
        dest.writeString(clipsCount);
        dest.writeString(clipNum);
        dest.writeInt(rotate);
        // isQuickUpload travels as one byte, 1 for true and 0 for false, and the Parcel
        // constructor treats any nonzero byte as true.
        dest.writeByte((byte) (isQuickUpload ? 1 : 0));
        dest.writeInt(defaultNum);
        dest.writeInt(startTime);
        dest.writeInt(cutChangeTimes);
    }

    public static final Creator<CropLog> CREATOR = new Creator<CropLog>() {
        @Override
        public CropLog createFromParcel(Parcel in) {
            return new CropLog(in);
        }

        @Override
        public CropLog[] newArray(int size) {
            return new CropLog[size];
        }
    };
}

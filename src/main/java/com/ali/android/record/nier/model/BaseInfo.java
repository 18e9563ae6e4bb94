/*
 * Holds the source video's path, initial cover, pixel width and height, rotation degree and
 * duration, and carries them across a Parcel. Display width and height are not stored; CoverUtil
 * computes them on each call from the stored width, height and degree.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ali.android.record.utils.CoverUtil;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BaseInfo implements Parcelable {

    private String initVideo;
    private String initCover;
    private int width;
    private int height;
    private int degree;
    private long duartion;

    public BaseInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel stores values by
     * position only, so reordering one side without the other shifts every later value, and a long
     * read as an int misreads all that follow.
     */
    protected BaseInfo(Parcel in) {
        initVideo = in.readString();
        initCover = in.readString();
        width = in.readInt();
        height = in.readInt();
        degree = in.readInt();
        duartion = in.readLong();
    }

    public static final Creator<BaseInfo> CREATOR = new Creator<BaseInfo>() {
        @Override
        public BaseInfo createFromParcel(Parcel in) {
            return new BaseInfo(in);
        }

        @Override
        public BaseInfo[] newArray(int size) {
            return new BaseInfo[size];
        }
    };

    public int getDisplayWidth() {
        return CoverUtil.getRotatedWidth(width, height, degree);
    }

    public int getDisplayHeight() {
        return CoverUtil.getRotatedHeight(width, height, degree);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(initVideo);
        dest.writeString(initCover);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(degree);
        dest.writeLong(duartion);
    }
}

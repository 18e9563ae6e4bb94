/*
 * Describes a watermark file by its path, width and height, and passes it between Android
 * components as a Parcelable. The values are only stored; nothing here checks that the path exists
 * or that the sizes are positive.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WaterMark implements Parcelable {

    /**
     * 水印文件路径
     */
    private String path;

    /**
     * 水印文件宽度
     */
    private int width;

    /**
     * 水印文件高度
     */
    private int height;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public WaterMark() {
    }

    /**
     * This constructor is private, so instances come from a parcel only through CREATOR. Fields
     * are read in the order writeToParcel writes them: path, width, height.
     */
    private WaterMark(Parcel in) {
        this.path = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null path is written and read back as null. Width and height stay 0 when they were
        // never set.
        dest.writeString(this.path);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<com.ali.android.record.nier.model.WaterMark> CREATOR = new Creator<com.ali.android.record.nier.model.WaterMark>() {
        @Override
        public com.ali.android.record.nier.model.WaterMark createFromParcel(Parcel in) {
            return new com.ali.android.record.nier.model.WaterMark(in);
        }

        @Override
        public com.ali.android.record.nier.model.WaterMark[] newArray(int size) {
            return new com.ali.android.record.nier.model.WaterMark[size];
        }
    };
}

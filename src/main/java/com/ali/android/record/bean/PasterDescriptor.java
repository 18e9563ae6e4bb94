/*
 * Holds the placement, timing and tracking parameters of one sticker and carries them between
 * components, either through Android's Parcel mechanism or through Java serialization.
 * writeToParcel fixes the field order that the Parcel constructor reads back, and CREATOR is how
 * the framework rebuilds instances from a parcel. The two list fields are not written to the
 * parcel, so they survive only the serialization route.
 */
package com.ali.android.record.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

//贴纸打包参数
public class PasterDescriptor implements Parcelable, Serializable {

    /**
     * Pinned so that serialized descriptors still read after recompiling; changing it makes
     * earlier serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 6168842714693220710L;

    public String uri;
    public String id;
    // 贴纸目录
    public String path;
    // 贴纸名称
    public String name;
    // 贴纸宽
    public float width;
    // 贴纸高
    public float height;
    // 贴纸 Y轴坐标
    public float y;
    // 贴纸X轴坐标
    public float x;
    // 贴纸旋转角度
    public float rotation;
    // 时间节点数组
    public List<Object> timeArry;
    // 时间节点区间开始
    public long start;
    // 时间节点区间结束
    public long end;
    // 时间节点区间
    public long duration;
    // 帧数组记录
    public List<Object> frameArry;
    public int kernelFrame;
    // 贴纸类别
    public int type;
    public int faceId;
    public String font;
    //是否跟踪人脸移动
    public boolean isTrack;
    public int pos;
    public int count;
    public int frameDur;
    public long timeStamp;

    /**
     * Leaves every field at its default: null for strings and lists, 0 for numbers, false for
     * isTrack.
     */
    public PasterDescriptor() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or
     * moved must change both methods the same way, or every later field decodes shifted.
     */
    protected PasterDescriptor(Parcel in) {
        uri = in.readString();
        name = in.readString();
        width = in.readFloat();
        height = in.readFloat();
        y = in.readFloat();
        x = in.readFloat();
        rotation = in.readFloat();
        start = in.readLong();
        end = in.readLong();
        duration = in.readLong();
        font = in.readString();
        faceId = in.readInt();
        type = in.readInt();
        kernelFrame = in.readInt();
        // The boolean travels as one byte: nonzero reads back as true.
        isTrack = in.readByte() != 0;
        id = in.readString();
        path = in.readString();
        pos = in.readInt();
        count = in.readInt();
        frameDur = in.readInt();
        timeStamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This sequence is the parcel format the constructor mirrors; timeArry and frameArry are
        // not written, so a copy rebuilt from a parcel has both lists null.
        dest.writeString(uri);
        dest.writeString(name);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeFloat(y);
        dest.writeFloat(x);
        dest.writeFloat(rotation);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeLong(duration);
        dest.writeString(font);
        dest.writeInt(faceId);
        dest.writeInt(type);
        dest.writeInt(kernelFrame);
        dest.writeByte((byte) (isTrack ? 1 : 0));
        dest.writeString(id);
        dest.writeString(path);
        dest.writeInt(pos);
        dest.writeInt(count);
        dest.writeInt(frameDur);
        dest.writeLong(timeStamp);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * The Parcelable framework looks up this public static field by the name CREATOR;
     * createFromParcel hands the parcel to the protected constructor.
     */
    public static final Creator<PasterDescriptor> CREATOR = new Creator<PasterDescriptor>() {
        @Override
        public PasterDescriptor createFromParcel(Parcel in) {
            return new PasterDescriptor(in);
        }

        @Override
        public PasterDescriptor[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the framework to fill.
            return new PasterDescriptor[size];
        }
    };
}

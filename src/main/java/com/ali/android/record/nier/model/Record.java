/*
 * Parcelable state of a recording session: camera and beauty settings, speed, countdown, light,
 * the recorded clips, the current time, the audio file path and a list of gaps. The Parcel
 * constructor reads back exactly what writeToParcel writes, in the same order.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Record implements Parcelable {
    private int camera;
    private int beautyLevel;
    private float speed;
    private int countDown;
    private boolean light;
    private String tap;
    private List<Clip> videoClips;
    private long currentTime;
    private String aacFilePath;
    private long[] gapList;

    public Record() {
    }

    protected Record(Parcel in) {
        camera = in.readInt();
        beautyLevel = in.readInt();
        speed = in.readFloat();
        countDown = in.readInt();
        light = in.readByte() != 0;
        tap = in.readString();
        // The clips are written with writeTypedList and rebuilt with Clip.CREATOR, so a null list
        // written there comes back as null.
        videoClips = in.createTypedArrayList(Clip.CREATOR);
        currentTime = in.readLong();
        aacFilePath = in.readString();
        // createLongArray mirrors writeLongArray, so a null gap list also comes back as null.
        gapList = in.createLongArray();
    }

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    /**
     * Beauty counts as on for any level above zero; a level of zero or below means off.
     */
    public boolean isBeauty() {
        return beautyLevel > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(camera);
        dest.writeInt(beautyLevel);
        dest.writeFloat(speed);
        dest.writeInt(countDown);
        dest.writeByte((byte) (light ? 1 : 0));
        dest.writeString(tap);
        dest.writeTypedList(videoClips);
        dest.writeLong(currentTime);
        dest.writeString(aacFilePath);
        dest.writeLongArray(gapList);
    }
}

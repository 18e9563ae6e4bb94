/*
 * Describes one recorded clip: its file path, its duration, the makeup, beauty, filter and magic
 * choices, and the magic type, with getters and setters generated by Lombok. The private
 * constructor and writeToParcel must keep the same field order for the Parcel round trip to work.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Clip implements Parcelable {
    private String path;
    private long duration;
    private String makeupId;
    private String beauty;
    private String filterId;
    private String magicId;
    private int magicType;

    public Clip() {
    }

    /**
     * Private, so outside code can rebuild a Clip from a Parcel only through CREATOR.
     */
    private Clip(Parcel in) {
        path = in.readString();
        duration = in.readLong();
        makeupId = in.readString();
        beauty = in.readString();
        filterId = in.readString();
        magicId = in.readString();
        magicType = in.readInt();
    }

    public static final Creator<Clip> CREATOR = new Creator<Clip>() {
        @Override
        public Clip createFromParcel(Parcel in) {
            return new Clip(in);
        }

        @Override
        public Clip[] newArray(int size) {
            return new Clip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeString(makeupId);
        dest.writeString(beauty);
        dest.writeString(filterId);
        dest.writeString(magicId);
        dest.writeInt(magicType);
    }
}

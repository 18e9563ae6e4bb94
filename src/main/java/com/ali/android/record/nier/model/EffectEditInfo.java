/*
 * Records one effect edit as an effect type, a long timestamp, and an int start and end, and
 * carries it across a Parcel. The fields are package-private, so classes in this package can use
 * them directly as well as through the Lombok accessors.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EffectEditInfo implements Parcelable {
    int effectType;
    long timeStamp;

    int start;
    int end;


    public EffectEditInfo() {
    }

    protected EffectEditInfo(Parcel in) {
        effectType = in.readInt();
        // timeStamp must be read with readLong to match writeLong. Otherwise start and end would
        // be read from the wrong bytes.
        timeStamp = in.readLong();
        start = in.readInt();
        end = in.readInt();
    }

    public static final Creator<EffectEditInfo> CREATOR = new Creator<EffectEditInfo>() {
        @Override
        public EffectEditInfo createFromParcel(Parcel in) {
            return new EffectEditInfo(in);
        }

        @Override
        public EffectEditInfo[] newArray(int size) {
            return new EffectEditInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(effectType);
        dest.writeLong(timeStamp);
        dest.writeInt(start);
        dest.writeInt(end);
    }
}

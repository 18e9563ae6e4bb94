/*
 * Holds an effect as three integers, type, repeatPoint and slowPoint, with Lombok-generated
 * accessors, and carries them across a Parcel.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Effect implements Parcelable {
    private int type;
    private int repeatPoint;
    private int slowPoint;

    public Effect() {
    }

    protected Effect(Parcel in) {
        // The three ints must be read in the order writeToParcel writes them. A Parcel keeps
        // values by position only, so swapping two lines here would silently swap two values.
        type = in.readInt();
        repeatPoint = in.readInt();
        slowPoint = in.readInt();
    }

    public static final Creator<Effect> CREATOR = new Creator<Effect>() {
        @Override
        public Effect createFromParcel(Parcel in) {
            return new Effect(in);
        }

        @Override
        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(repeatPoint);
        dest.writeInt(slowPoint);
    }
}

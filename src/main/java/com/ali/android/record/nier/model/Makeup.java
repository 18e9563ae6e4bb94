/*
 * Holds a makeup entry's id and local path and passes them between components as a Parcelable.
 * Lombok generates the accessors.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Makeup implements Parcelable {
    private String id;
    private String path;

    public Makeup() {
    }

    /**
     * Reads id and then path, the order writeToParcel uses; swapping either side would mix up the
     * two strings.
     */
    protected Makeup(Parcel in) {
        id = in.readString();
        path = in.readString();
    }

    public static final Creator<Makeup> CREATOR = new Creator<Makeup>() {
        @Override
        public Makeup createFromParcel(Parcel in) {
            return new Makeup(in);
        }

        @Override
        public Makeup[] newArray(int size) {
            return new Makeup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
    }
}

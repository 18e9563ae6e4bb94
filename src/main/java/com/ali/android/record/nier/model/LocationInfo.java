/*
 * Holds a location's city, province, nation, district, gs and locate status and passes them
 * between components as a Parcelable. Lombok generates the accessors.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LocationInfo implements Parcelable {
    private String city;
    private String province;
    private String nation;
    private String district;
    private String gs;
    private int locateStatus;

    public LocationInfo() {
    }

    /**
     * Reads the five strings and then the int in the order writeToParcel writes them; the two must
     * stay in step.
     */
    protected LocationInfo(Parcel in) {
        city = in.readString();
        province = in.readString();
        nation = in.readString();
        district = in.readString();
        gs = in.readString();
        locateStatus = in.readInt();
    }

    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the parcel format the constructor reads; add new fields at the same
     * place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(nation);
        dest.writeString(district);
        dest.writeString(gs);
        dest.writeInt(locateStatus);
    }
}

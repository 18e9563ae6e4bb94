/*
 * Records a cover choice as name, class and position strings plus a flag for whether the user set
 * it. Instances are built through the Lombok builder or all-args constructor and passed as a
 * Parcelable. The Parcel constructor and writeToParcel share one field order: name, class,
 * position, flag.
 */
package com.ali.android.record.nier.model.log;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * @Description: 封面日志
 */
@Getter
@AllArgsConstructor
@Builder
public class CoverLog implements Parcelable {

    private String coverName;
    private String coverClass;
    private String coverPos;
    private boolean userSet;

    private CoverLog(Parcel in) {
        coverName = in.readString();
        coverClass = in.readString();
        coverPos = in.readString();
        userSet = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coverName);
        dest.writeString(coverClass);
        dest.writeString(coverPos);
        // The flag is stored as a single byte, 1 or 0, and reads back as true for any nonzero
        // byte.
        dest.writeByte((byte) (userSet ? 1 : 0));
    }

    public static final Creator<CoverLog> CREATOR = new Creator<CoverLog>() {
        @Override
        public CoverLog createFromParcel(Parcel in) {
            return new CoverLog(in);
        }

        @Override
        public CoverLog[] newArray(int size) {
            return new CoverLog[size];
        }
    };
}

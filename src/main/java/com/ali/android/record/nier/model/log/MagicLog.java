/*
 * Records an effect by id, category id, name and position strings plus an integer type, and
 * travels as a Parcelable, for example in ClipsLog's effect list. Lombok generates getters,
 * toString, equals, hashCode, an all-args constructor and a builder. Equality covers all five
 * fields, so two entries that differ only in type are not equal.
 */
package com.ali.android.record.nier.model.log;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * @Description: 特效信息
 */

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@Builder
public class MagicLog implements Parcelable {
    private String id;
    private String categoryId;
    private String name;
    private String pos;
    private int type;

    private MagicLog(Parcel in) {
        id = in.readString();
        categoryId = in.readString();
        name = in.readString();
        pos = in.readString();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(categoryId);
        dest.writeString(name);
        dest.writeString(pos);
        // type is written last, after the four strings, matching the Parcel constructor. A null
        // string field round-trips as null.
        dest.writeInt(type);
    }

    public static final Creator<MagicLog> CREATOR = new Creator<MagicLog>() {
        @Override
        public MagicLog createFromParcel(Parcel in) {
            return new MagicLog(in);
        }

        @Override
        public MagicLog[] newArray(int size) {
            return new MagicLog[size];
        }
    };
}

/*
 * Records a filter by id, name and position strings and passes it as a Parcelable. Lombok
 * generates getters, toString, equals, hashCode, an all-args constructor and a builder. Because
 * equality covers all three fields, two entries with the same id, name and position count as
 * equal, for example in list lookups.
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
 * @ClassName: FilterLog
 * @Description: 滤镜日志
 */

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@Builder
public class FilterLog implements Parcelable {
    private String id;
    private String name;
    private String pos;

    private FilterLog(Parcel in) {
        id = in.readString();
        name = in.readString();
        pos = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, name, position must match the Parcel constructor. A null string
        // round-trips as null.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(pos);
    }

    public static final Creator<FilterLog> CREATOR = new Creator<FilterLog>() {
        @Override
        public FilterLog createFromParcel(Parcel in) {
            return new FilterLog(in);
        }

        @Override
        public FilterLog[] newArray(int size) {
            return new FilterLog[size];
        }
    };
}

/*
 * Holds three string values (id, name, pos) as a Parcelable record with no setters, built through
 * the Lombok builder or the public constructor. Lombok supplies getters plus equals and hashCode
 * computed from all three fields, and the parcel constructor reads the fields in exactly the order
 * writeToParcel writes them.
 */
package com.ali.android.record.nier.model.log;

import android.os.Parcel;
import android.os.Parcelable;

import java.beans.ConstructorProperties;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Builder
@Getter
@EqualsAndHashCode
public class MakeupLog implements Parcelable {
    //id
    private String id;
    private String name;
    private String pos;

    @ConstructorProperties({"id", "name", "pos"})
    public MakeupLog(String id, String name, String pos) {
        this.id = id;
        this.name = name;
        this.pos = pos;
    }

    /**
     * Reads id, name and pos in the same order writeToParcel writes them; a null field comes back
     * as null.
     */
    private MakeupLog(Parcel in) {
        id = in.readString();
        name = in.readString();
        pos = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(pos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MakeupLog> CREATOR = new Creator<MakeupLog>() {
        @Override
        public MakeupLog createFromParcel(Parcel in) {
            return new MakeupLog(in);
        }

        @Override
        public MakeupLog[] newArray(int size) {
            return new MakeupLog[size];
        }
    };
}

/*
 * Describes one magic item: id, position, name, hint, type, image, local path, md5, zip, a deleted
 * flag and a category id. Lombok supplies the accessors and an equals and hashCode computed from
 * all of these fields. The Parcelable contract moves the object between components, with the
 * constructor reading fields in the order that writeToParcel writes them.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class Magic implements Parcelable {
    private int id;
    private int pos;
    private String name;
    private String hint;
    private int type;
    private String img;
    private String path;
    private String md5;
    private String zip;
    private boolean deleted;
    private String categoryId;

    public Magic() {
    }

    protected Magic(Parcel in) {
        id = in.readInt();
        pos = in.readInt();
        name = in.readString();
        hint = in.readString();
        type = in.readInt();
        img = in.readString();
        path = in.readString();
        md5 = in.readString();
        zip = in.readString();
        // deleted is read from a single byte, so it must stay between zip and categoryId on both
        // sides of the Parcel.
        deleted = in.readByte() != 0;
        categoryId = in.readString();
    }

    public static final Creator<Magic> CREATOR = new Creator<Magic>() {
        @Override
        public Magic createFromParcel(Parcel in) {
            return new Magic(in);
        }

        @Override
        public Magic[] newArray(int size) {
            return new Magic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(pos);
        dest.writeString(name);
        dest.writeString(hint);
        dest.writeInt(type);
        dest.writeString(img);
        dest.writeString(path);
        dest.writeString(md5);
        dest.writeString(zip);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeString(categoryId);
    }
}

/*
 * Describes a filter resource: numeric id and index, local path, name, md5, url, version and
 * preview, plus a fromSource flag. Lombok generates accessors and an equals and hashCode built
 * from the field values. As a result, a Filter rebuilt from a Parcel compares equal to the one
 * that was written.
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
public class Filter implements Parcelable {

    private int id;
    private int index;
    private String path;
    private String name;
    private String md5;
    private String url;
    private String version;
    private String preview;
    private boolean fromSource;

    public Filter() {
    }

    protected Filter(Parcel in) {
        id = in.readInt();
        index = in.readInt();
        path = in.readString();
        name = in.readString();
        md5 = in.readString();
        url = in.readString();
        version = in.readString();
        preview = in.readString();
        fromSource = in.readByte() != 0;
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(index);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(md5);
        dest.writeString(url);
        dest.writeString(version);
        dest.writeString(preview);
        dest.writeByte((byte) (fromSource ? 1 : 0));
    }
}

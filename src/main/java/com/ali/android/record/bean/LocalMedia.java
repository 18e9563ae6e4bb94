/*
 * Holds an image or video found on the device with its size, duration and selection state, passes
 * it between components as a Parcelable, and compares items by path for equality and by
 * modification time for sorting.
 */
package com.ali.android.record.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import lombok.Getter;
import lombok.Setter;

/**
 * An image or video on the device. Two items are equal when their paths are; sorting puts the newest
 * first.
 */
@Getter
@Setter
public class LocalMedia implements Parcelable, Comparable<LocalMedia> {
    /**
     * The identity of the item: equals and hashCode use only this field.
     */
    private String path;
    private String compressPath;
    private long lastModified;
    private long duration;
    private int width;
    private int height;
    private int position;
    private int selectedPosition;
    private int type;
    private boolean checked;
    private boolean selected;

    public LocalMedia() {
    }

    public LocalMedia(String path, long lastModified) {
        this.path = path;
        this.lastModified = lastModified;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field needs the same
     * place on both sides.
     */
    protected LocalMedia(Parcel in) {
        path = in.readString();
        compressPath = in.readString();
        lastModified = in.readLong();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        position = in.readInt();
        selectedPosition = in.readInt();
        type = in.readInt();
        // Booleans travel as a single byte, 1 for true and 0 for false.
        checked = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };

    @Override
    public int compareTo(LocalMedia o) {
        // Arguments are reversed, so an item modified at 200 sorts before one at 100.
        return Long.compare(o.lastModified, lastModified);
    }

    @Override
    public boolean equals(Object o) {
        // Two items with null paths count as equal, since TextUtils.equals treats two nulls as
        // equal.
        return o instanceof LocalMedia && TextUtils.equals(path, ((LocalMedia) o).path);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal paths give equal hashes and null gives 0, so the items work as
        // HashSet or HashMap keys.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(compressPath);
        dest.writeLong(lastModified);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(position);
        dest.writeInt(selectedPosition);
        dest.writeInt(type);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}

/*
 * Parcelable reference to a video being re-created: its id, file path and owner id. The three
 * strings are written and read in the same order, so the Parcel constructor, reached through
 * CREATOR, must stay in step with writeToParcel.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Recreate implements Parcelable {
    private String videoId;
    private String videoPath;
    private String ownerId;

    public Recreate() {
    }

    /**
     * Null strings written by writeToParcel come back as null.
     */
    protected Recreate(Parcel in) {
        videoId = in.readString();
        videoPath = in.readString();
        ownerId = in.readString();
    }

    public static final Creator<Recreate> CREATOR = new Creator<Recreate>() {
        @Override
        public Recreate createFromParcel(Parcel in) {
            return new Recreate(in);
        }

        @Override
        public Recreate[] newArray(int size) {
            return new Recreate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(videoPath);
        dest.writeString(ownerId);
    }
}

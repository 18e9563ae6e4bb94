/*
 * Carries the details of the video used for a duet: its id, local path, owner id and owner name,
 * title and image, plus the isDuetRes flag and the duetResPos index. Values round-trip through a
 * Parcel, and the constructor reads fields in the same order that writeToParcel writes them.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Duet implements Parcelable {
    private String videoId;
    private String videoPath;
    private String ownerId;
    private String ownerName;
    private String videoTitle;
    private String videoImg;
    private boolean isDuetRes;
    private int duetResPos;

    public Duet() {
    }

    protected Duet(Parcel in) {
        videoId = in.readString();
        videoPath = in.readString();
        ownerId = in.readString();
        ownerName = in.readString();
        videoTitle = in.readString();
        videoImg = in.readString();
        // The flag is stored as one byte, written as 1 or 0 and read back as true for any nonzero
        // value. Writing it any other way would shift duetResPos.
        isDuetRes = in.readByte() != 0;
        duetResPos = in.readInt();
    }

    public static final Creator<Duet> CREATOR = new Creator<Duet>() {
        @Override
        public Duet createFromParcel(Parcel in) {
            return new Duet(in);
        }

        @Override
        public Duet[] newArray(int size) {
            return new Duet[size];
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
        dest.writeString(ownerName);
        dest.writeString(videoTitle);
        dest.writeString(videoImg);
        dest.writeByte((byte) (isDuetRes ? 1 : 0));
        dest.writeInt(duetResPos);
    }
}

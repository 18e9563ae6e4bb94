/*
 * Parcelable carrier of a source video's ids, names, links, size and duet flags, so it can travel
 * between activities in an Intent or Bundle. writeToParcel writes the fields in a fixed order. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two
 * lists must always change together.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Origin implements Parcelable {
    private String vid;
    private String uid;
    private String userName;
    private String videoTitle;
    private String videoImg;
    private String onlineUrl;
    private String localUrl;
    private int width;
    private int height;
    private boolean isDuetRes;
    private int duetResPos;
    private boolean isDueted;
    private boolean allowDuet;

    public Origin() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so adding or moving a field on one side only shifts every later value. Each boolean
     * comes back as true for any nonzero byte.
     */
    protected Origin(Parcel in) {
        vid = in.readString();
        uid = in.readString();
        userName = in.readString();
        videoTitle = in.readString();
        videoImg = in.readString();
        onlineUrl = in.readString();
        localUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
        isDuetRes = in.readByte() != 0;
        duetResPos = in.readInt();
        isDueted = in.readByte() != 0;
        allowDuet = in.readByte() != 0;
    }

    public static final Creator<Origin> CREATOR = new Creator<Origin>() {
        @Override
        public Origin createFromParcel(Parcel in) {
            return new Origin(in);
        }

        @Override
        public Origin[] newArray(int size) {
            return new Origin[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vid);
        dest.writeString(uid);
        dest.writeString(userName);
        dest.writeString(videoTitle);
        dest.writeString(videoImg);
        dest.writeString(onlineUrl);
        dest.writeString(localUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        // Booleans travel as one byte, 1 or 0, and are read back in the constructor with a nonzero
        // test.
        dest.writeByte((byte) (isDuetRes ? 1 : 0));
        dest.writeInt(duetResPos);
        dest.writeByte((byte) (isDueted ? 1 : 0));
        dest.writeByte((byte) (allowDuet ? 1 : 0));
    }
}

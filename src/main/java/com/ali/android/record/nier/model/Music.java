/*
 * Holds a music track's source, timing, subtitle and theme data and passes it between components
 * as a Parcelable. Lombok generates the accessors. The constructor and writeToParcel must list the
 * sixteen fields in the same order, since a parcel carries no names.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Music implements Parcelable {
    private String id;
    private String title;
    private String url;
    private String path;
    private String md5;
    private String poster;
    private String singer;
    private int type; // 3 local, 4 online, -1000 magic background music
    private long startTime;
    private long endTime;
    private int dur;
    private int creationType;
    private int videoCount;
    private int hasSubtitle;
    private String subtitlePath;
    private boolean musicTheme;

    public Music() {
    }

    /**
     * Reads fields in writeToParcel's order; any field added to one side must be added at the same
     * place on the other.
     */
    protected Music(Parcel in) {
        id = in.readString();
        title = in.readString();
        url = in.readString();
        path = in.readString();
        md5 = in.readString();
        poster = in.readString();
        singer = in.readString();
        type = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        dur = in.readInt();
        creationType = in.readInt();
        videoCount = in.readInt();
        hasSubtitle = in.readInt();
        subtitlePath = in.readString();
        // The boolean arrives as one byte: any nonzero value means true.
        musicTheme = in.readByte() != 0;
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Longs and ints must use the matching read calls; reading startTime as an int would shift
     * every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeString(md5);
        dest.writeString(poster);
        dest.writeString(singer);
        dest.writeInt(type);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(dur);
        dest.writeInt(creationType);
        dest.writeInt(videoCount);
        dest.writeInt(hasSubtitle);
        dest.writeString(subtitlePath);
        dest.writeByte((byte) (musicTheme ? 1 : 0));
    }
}

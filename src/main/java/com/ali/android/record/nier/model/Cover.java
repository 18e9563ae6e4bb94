/*
 * Stores the chosen cover image's path and time, whether the user set it, the cover picker
 * position and a bubble state, and carries them across a Parcel. The bubble is nested as its own
 * Parcelable, so BubbleState must implement that contract too.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ali.android.record.bean.bubble.BubbleState;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Cover implements Parcelable {
    private String imagePath;
    private long imageTime;
    private boolean userSet;
    private float coverPickerCurrent;
    private BubbleState bubble;

    public Cover() {
    }

    protected Cover(Parcel in) {
        imagePath = in.readString();
        imageTime = in.readLong();
        // userSet travels as a single byte, written as 1 or 0; any nonzero byte reads back as
        // true.
        userSet = in.readByte() != 0;
        coverPickerCurrent = in.readFloat();
        // Passing BubbleState's class loader lets the nested object's class be found when it is
        // read back.
        bubble = in.readParcelable(BubbleState.class.getClassLoader());
    }

    public static final Creator<Cover> CREATOR = new Creator<Cover>() {
        @Override
        public Cover createFromParcel(Parcel in) {
            return new Cover(in);
        }

        @Override
        public Cover[] newArray(int size) {
            return new Cover[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeLong(imageTime);
        dest.writeByte((byte) (userSet ? 1 : 0));
        dest.writeFloat(coverPickerCurrent);
        dest.writeParcelable(bubble, flags);
    }
}

/*
 * Parcelable snapshot of a placed bubble: its scale, rotation, translation, style id, text and
 * tag.
 */
package com.ali.android.record.bean.bubble;

import android.os.Parcel;
import android.os.Parcelable;

public class BubbleState implements Parcelable {
    /**
     * The raw Creator returns Object and hands the work to the typed helpers below.
     */
    public static final Parcelable.Creator<BubbleState> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return parseState(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newStateArray(size);
        }

        public BubbleState parseState(Parcel source) {
            return new BubbleState(source);
        }

        public BubbleState[] newStateArray(int size) {
            return new BubbleState[size];
        }
    };
    /**
     * The defaults describe an untransformed bubble with empty text.
     */
    public float scale = 1.0F;
    public float rotation = 0.0F;
    public String text = "";
    public float translationX = 0;
    public float translationY = 0;
    public int typeId;
    public String tag;

    public BubbleState() {
    }

    /**
     * The read order must match writeToParcel exactly: four floats, one int, then two strings.
     * Reordering either side shifts every later field.
     */
    protected BubbleState(Parcel source) {
        scale = source.readFloat();
        rotation = source.readFloat();
        translationX = source.readFloat();
        translationY = source.readFloat();
        typeId = source.readInt();
        text = source.readString();
        tag = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(scale);
        dest.writeFloat(rotation);
        dest.writeFloat(translationX);
        dest.writeFloat(translationY);
        dest.writeInt(typeId);
        dest.writeString(text);
        dest.writeString(tag);
    }
}

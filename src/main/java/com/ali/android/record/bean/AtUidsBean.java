/*
 * Carries an @-mentioned user's id, name and image between Android components as a Parcelable.
 * Lombok generates getters and setters.
 */
package com.ali.android.record.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AtUidsBean implements Parcelable {
    private String userId;
    private String userName;
    private String userImage;

    public AtUidsBean() {
    }

    /**
     * Reads the three strings in exactly the order writeToParcel writes them; changing one side
     * means changing both.
     */
    protected AtUidsBean(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        userImage = in.readString();
    }

    public static final Creator<AtUidsBean> CREATOR = new Creator<AtUidsBean>() {
        @Override
        public AtUidsBean createFromParcel(Parcel in) {
            return new AtUidsBean(in);
        }

        @Override
        public AtUidsBean[] newArray(int size) {
            return new AtUidsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userImage);
    }
}

/*
 * Carries a wallet token string, a flag for whether a wallet guide is shown, and an integer video
 * type between Android components as a Parcelable. The Parcel constructor reads the fields in the
 * order writeToParcel writes them: token, flag, type.
 */
package com.ali.android.record.nier.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Wallet implements Parcelable {
    /**
     * 钱包凭证
     */
    private String walletToken;
    private boolean showWalletGuide;
    private int videoType;

    public void setShowWalletGuide(boolean showWalletGuide) {
        this.showWalletGuide = showWalletGuide;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setWalletToken(String walletToken) {
        this.walletToken = walletToken;
    }

    public String getWalletToken() {
        return walletToken;
    }

    public boolean isShowWalletGuide() {
        return showWalletGuide;
    }

    public int getVideoType() {
        return videoType;
    }

    public Wallet() {
    }

    protected Wallet(Parcel in) {
        walletToken = in.readString();
        // The boolean travels as one byte. Any nonzero byte reads back as true, which matches the
        // 1 or 0 that writeToParcel writes.
        showWalletGuide = in.readByte() != 0;
        videoType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts a null token, and the Parcel constructor reads it back as null, so
        // an unset token survives the round trip.
        dest.writeString(this.walletToken);
        dest.writeByte(this.showWalletGuide ? (byte) 1 : (byte) 0);
        dest.writeInt(this.videoType);
    }

    public static final Creator<com.ali.android.record.nier.model.Wallet> CREATOR = new Creator<com.ali.android.record.nier.model.Wallet>() {
        @Override
        public com.ali.android.record.nier.model.Wallet createFromParcel(Parcel source) {
            return new com.ali.android.record.nier.model.Wallet(source);
        }

        @Override
        public com.ali.android.record.nier.model.Wallet[] newArray(int size) {
            return new com.ali.android.record.nier.model.Wallet[size];
        }
    };
}

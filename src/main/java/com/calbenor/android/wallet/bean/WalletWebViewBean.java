/*
 * Carries web view launch settings between Android components as a Parcelable: a URL, a title, a
 * cache flag, two int codes and an extra Bundle. writeToParcel and the private Parcel constructor
 * must handle the fields in the same order, and CREATOR ties them together so the framework can
 * rebuild instances.
 */
package com.calbenor.android.wallet.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.beans.ConstructorProperties;

import lombok.Getter;
import lombok.Setter;

@Keep
public class WalletWebViewBean implements Parcelable{

    @Setter
    @Getter
    private String url;
    @Setter
    @Getter
    private String title;
    @Setter
    @Getter
    private boolean cache;
    @Setter
    @Getter
    private int from;
    @Setter
    @Getter
    private int type;
    @Setter
    @Getter
    private Bundle extra;

    @ConstructorProperties({"url", "title", "cache", "from", "type", "extra"})
    public WalletWebViewBean(String url, String title, boolean cache,
                             int from, int type, Bundle extra) {
        this.url = url;
        this.title = title;
        this.cache = cache;
        this.from = from;
        this.type = type;
        this.extra = extra;
    }

    private WalletWebViewBean(Parcel in) {
        url = in.readString();
        title = in.readString();
        // A boolean travels as one byte, and any nonzero value reads back as true, matching the 1
        // or 0 written in writeToParcel.
        cache = in.readByte() != 0;
        from = in.readInt();
        type = in.readInt();
        // The Bundle is read with this class's loader so that Parcelable values inside it can be
        // resolved.
        extra = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeByte((byte) (cache ? 1 : 0));
        dest.writeInt(from);
        dest.writeInt(type);
        dest.writeBundle(extra);
    }

    /**
     * The Parcelable contract requires this, and the framework calls createFromParcel when
     * unmarshalling.
     */
    public static final Creator<WalletWebViewBean> CREATOR = new Creator<WalletWebViewBean>() {
        @Override
        public WalletWebViewBean createFromParcel(Parcel in) {
            return new WalletWebViewBean(in);
        }

        @Override
        public WalletWebViewBean[] newArray(int size) {
            return new WalletWebViewBean[size];
        }
    };
}

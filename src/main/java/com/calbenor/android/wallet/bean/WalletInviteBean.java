/*
 * Carries invite-friend data (page address, invite link, share picture and text, rules text and an
 * action string) between Android components as a Parcelable. Lombok adds getters, setters and a
 * builder whose build() calls the six-argument constructor in field order. The Parcel constructor
 * and writeToParcel must handle the six fields in the same sequence.
 */
package com.calbenor.android.wallet.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.beans.ConstructorProperties;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * 邀请好友相关数据
 */
@Getter
@Setter
@Builder
@Keep
public class WalletInviteBean implements Parcelable {
    private String h5Url;//邀请好友的页面
    private String inviteUrl;//邀请url
    private String sharePic;//邀请的图片
    private String shareText;//邀请的文字
    private String shareRules;//页面显示的描述
    private String action;

    @ConstructorProperties({"h5Url", "inviteUrl", "sharePic", "shareText", "shareRules", "action"})
    public WalletInviteBean(String h5Url, String inviteUrl, String sharePic, String shareText, String shareRules,
            String action) {
        this.h5Url = h5Url;
        this.inviteUrl = inviteUrl;
        this.sharePic = sharePic;
        this.shareText = shareText;
        this.shareRules = shareRules;
        this.action = action;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel stores no field names,
     * so swapping two lines would put, for example, the invite link into sharePic. Null strings
     * come back as null.
     */
    protected WalletInviteBean(Parcel in) {
        h5Url = in.readString();
        inviteUrl = in.readString();
        sharePic = in.readString();
        shareText = in.readString();
        shareRules = in.readString();
        action = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel, such
     * as an Intent extra.
     */
    public static final Creator<WalletInviteBean> CREATOR = new Creator<WalletInviteBean>() {
        @Override
        public WalletInviteBean createFromParcel(Parcel in) {
            return new WalletInviteBean(in);
        }

        @Override
        public WalletInviteBean[] newArray(int size) {
            return new WalletInviteBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(h5Url);
        dest.writeString(inviteUrl);
        dest.writeString(sharePic);
        dest.writeString(shareText);
        dest.writeString(shareRules);
        dest.writeString(action);
    }
}

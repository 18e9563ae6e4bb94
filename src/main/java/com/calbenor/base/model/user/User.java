/*
 * Holds a user profile: identity, display data, counters, contact handles and session values. It
 * is filled either by fastjson through the annotated fields and setters, or by hand through
 * buildFromJson, which reads an org.json object key by key. The two paths differ. buildFromJson
 * never sets shareUrl, shareContent, followPrivacy, msgStatus, isBinded or newGuest, so those keep
 * their Java defaults. Both paths read the display name from the "username" key. The class is
 * Serializable with fixed version ids, so instances can be passed between Android components and
 * stored.
 */
package com.calbenor.base.model.user;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the class intact under code shrinking, so reflection-based JSON binding still finds its
 * fields and accessors.
 */
@Keep
public class User implements Serializable {

    /**
     * Java serialization accepts stored instances only while this value stays unchanged.
     */
    private static final long serialVersionUID = 3382825524838085675L;

    private String uid;
    private String mageId;
    private String cookie;
    /**
     * fastjson reads the "username" key into this field, and buildFromJson reads the same key, so
     * both paths fill nickname from one source.
     */
    @JSONField(name = "username")
    private String nickname;
    private String avatarUrl;
    private String shareUrl;

    /**
     * Gender is stored as a raw int. Only 1 and 2 are recognised, so 0 (unset) or any other value
     * makes both isMale and isFemale return false.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    private String shareContent;
    private int gender;
    private String identityType;
    private String biography;
    private int age;
    private int followFlag; // 1 关注
    private int followPrivacy;
    // 粉丝数
    private int followedNum;
    // 关注数
    private int followNum;
    private int likedNum;
    /**
     * 点赞数
     */
    private int likeNum;
    /**
     * 视频个数
     */
    private int videoNum;
    private String followSource;
    private String birthday;
    /**
     * address and email start non-null, so a fastjson-bound User that lacks these keys still
     * returns non-null from their getters. buildFromJson overwrites both.
     */
    private String address = "";
    private String email = "";
    private MsgStatus msgStatus;
    /**
     * The field is named isBinded, while its accessors are setBinded and isBinded. JSON binding
     * that goes through the accessors therefore sees the property as "binded".
     */
    private boolean isBinded;
    private boolean newGuest;
    private String inviteUrl;
    private String inviteContent;
    private int vipExtend;
    private int musicNum;
    private String whatsAccount;
    private String insAccount;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBinded(boolean binded) {
        isBinded = binded;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFollowFlag(int followFlag) {
        this.followFlag = followFlag;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public void setFollowPrivacy(int followPrivacy) {
        this.followPrivacy = followPrivacy;
    }

    public void setFollowSource(String followSource) {
        this.followSource = followSource;
    }

    public void setFollowedNum(int followedNum) {
        this.followedNum = followedNum;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public void setInsAccount(String insAccount) {
        this.insAccount = insAccount;
    }

    public void setInviteContent(String inviteContent) {
        this.inviteContent = inviteContent;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setLikedNum(int likedNum) {
        this.likedNum = likedNum;
    }

    public void setMageId(String mageId) {
        this.mageId = mageId;
    }

    public void setMsgStatus(MsgStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setMusicNum(int musicNum) {
        this.musicNum = musicNum;
    }

    public void setNewGuest(boolean newGuest) {
        this.newGuest = newGuest;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }

    public void setVipExtend(int vipExtend) {
        this.vipExtend = vipExtend;
    }

    public void setWhatsAccount(String whatsAccount) {
        this.whatsAccount = whatsAccount;
    }

    public String getUid() {
        return uid;
    }

    public String getMageId() {
        return mageId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getGender() {
        return gender;
    }

    public String getIdentityType() {
        return identityType;
    }

    public String getBiography() {
        return biography;
    }

    public int getAge() {
        return age;
    }

    public int getFollowFlag() {
        return followFlag;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public int getFollowedNum() {
        return followedNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public String getFollowSource() {
        return followSource;
    }

    public int getLikedNum() {
        return likedNum;
    }

    public boolean isNewGuest() {
        return newGuest;
    }

    public String getAddress() {
        return address;
    }

    public String getCookie() {
        return cookie;
    }

    public int getFollowPrivacy() {
        return followPrivacy;
    }

    public MsgStatus getMsgStatus() {
        return msgStatus;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getEmail() {
        return email;
    }

    public boolean isBinded() {
        return isBinded;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public String getInviteContent() {
        return inviteContent;
    }

    public int getVipExtend() {
        return vipExtend;
    }

    public int getMusicNum() {
        return musicNum;
    }

    public String getWhatsAccount() {
        return whatsAccount;
    }

    public String getInsAccount() {
        return insAccount;
    }

    /**
     * Compares the stored code with GENDER_MALE. For example, gender 1 gives true and gender 0
     * gives false.
     */
    public boolean isMale() {
        return GENDER_MALE == gender;
    }

    public boolean isFemale() {
        return GENDER_FEMALE == gender;
    }

    /**
     * Any followFlag other than 1, including the default 0, counts as not following.
     */
    public boolean isFollowing() {
        return 1 == followFlag;
    }

    /**
     * Returns null when the input is null or empty, and also when it is not a valid JSON object.
     * Otherwise it returns a User built from the keys listed below. Absent keys fall back to
     * org.json's opt defaults, which is 0 for the int fields, so a partial object still yields a
     * User rather than null.
     */
    public static User buildFromJson(String userJson) {
        User user = null;
        if (!TextUtils.isEmpty(userJson)) {
            user = new User();
            try {
                // Only this constructor can throw JSONException here, because the opt accessors
                // below never throw for missing or mistyped keys.
                JSONObject userDetail = new JSONObject(userJson);
                user.setUid(userDetail.optString("uid"));
                // The "username" key goes into nickname, matching the fastjson mapping on the
                // field.
                user.setNickname(userDetail.optString("username"));
                user.setAvatarUrl(userDetail.optString("avatarUrl"));
                user.setGender(userDetail.optInt("gender"));
                user.setIdentityType(userDetail.optString("identityType"));
                user.setBiography(userDetail.optString("biography"));
                user.setAge(userDetail.optInt("age"));
                user.setFollowFlag(userDetail.optInt("followFlag"));
                user.setLikeNum(userDetail.optInt("likeNum"));
                user.setBirthday(userDetail.optString("birthday"));
                user.setVideoNum(userDetail.optInt("videoNum"));
                user.setFollowNum(userDetail.optInt("followNum"));
                user.setFollowedNum(userDetail.optInt("followedNum"));
                user.setFollowSource(userDetail.optString("followSource"));
                user.setLikedNum(userDetail.optInt("likedNum"));
                user.setMageId(userDetail.optString("mageId"));
                user.setCookie(userDetail.optString("cookie"));
                user.setAddress(userDetail.optString("address"));
                user.setEmail(userDetail.optString("email"));
                user.setInviteUrl(userDetail.optString("inviteUrl"));
                user.setInviteContent(userDetail.optString("inviteContent"));
                user.setMusicNum(userDetail.optInt("musicNum"));
                user.setVipExtend(userDetail.optInt("vipExtend"));
                user.setWhatsAccount(userDetail.optString("whatsAccount"));
                user.setInsAccount(userDetail.optString("insAccount"));

            } catch (JSONException ex) {
                ex.printStackTrace();
                // Discards the half-built instance so callers see the same null as for empty
                // input.
                user = null;
            }
        }

        return user;
    }

    /**
     * Holds a send flag and a description. It is filled only through setMsgStatus or JSON binding;
     * buildFromJson leaves it null.
     */
    public static class MsgStatus implements Serializable {

        private static final long serialVersionUID = 5186051486339235608L;
        public int isSend;
        public String describe;
    }

}

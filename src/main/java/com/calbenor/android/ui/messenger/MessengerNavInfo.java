/*
 * Serializable bean that describes a chat partner. MessengerAnalytics.setNavInfo reads uid, nick
 * and userType from it, and sends userType as is_official. mgId and avatar are plain getter and
 * setter pairs.
 */
package com.calbenor.android.ui.messenger;

import java.io.Serializable;

public class MessengerNavInfo implements Serializable {

    private static final long serialVersionUID = -2225038371665123960L;

    private String uid;
    private String mgId;
    private String nick;
    private String avatar;
    private int userType;

    public String getUid() {
        return uid;
    }

    public void setUid(final String uid) {
        this.uid = uid;
    }

    public String getMgId() {
        return mgId;
    }

    public void setMgId(final String mgId) {
        this.mgId = mgId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(final String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(final int userType) {
        this.userType = userType;
    }
}

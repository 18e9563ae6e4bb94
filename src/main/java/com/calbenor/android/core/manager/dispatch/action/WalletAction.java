/*
 * Filled in two stages: ActionBuilder sets the token, from and trace, with from and trace
 * defaulting to "" and the token left unset when absent; then ActionDispatcher.applyQualification
 * adds the magic id, copy writer, hash tag and music id from the server reply, and the duet video
 * and user name for user types 2, 4 and 5. The token also keys the repeated-request check in
 * startWalletFlow. The completed object is passed on to the wallet dialog helpers.
 */
package com.calbenor.android.core.manager.dispatch.action;

import com.calbenor.android.wallet.bean.WalletQualification;

public class WalletAction extends BaseAction {
    private static final long serialVersionUID = 5461561165440937267L;
    private WalletQualification.CopyWriter copyWriter;
    private String duetUserName;
    private String duetVid;
    private String from;
    private WalletQualification.HashTag hashTag;
    private String magicId;
    /**
     * After applyQualification this is never null: an empty music id from the server is stored as
     * "".
     */
    private String musicId;
    private String token;
    private String trace;

    public void setCopyWriter(WalletQualification.CopyWriter copyWriter) {
        this.copyWriter = copyWriter;
    }

    public void setDuetUserName(String duetUserName) {
        this.duetUserName = duetUserName;
    }

    public void setDuetVid(String duetVid) {
        this.duetVid = duetVid;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setHashTag(WalletQualification.HashTag hashTag) {
        this.hashTag = hashTag;
    }

    public void setMagicId(String magicId) {
        this.magicId = magicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public String getToken() {
        return token;
    }

    public String getDuetVid() {
        return duetVid;
    }

    public String getDuetUserName() {
        return duetUserName;
    }

    public String getFrom() {
        return from;
    }

    public String getMagicId() {
        return magicId;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getTrace() {
        return trace;
    }

    public WalletQualification.CopyWriter getCopyWriter() {
        return copyWriter;
    }

    public WalletQualification.HashTag getHashTag() {
        return hashTag;
    }
}

/*
 * Serializable top-level comment record that CommentParser reads. cid, vid, content and tm go
 * straight into CommentItem fields, and userinfo supplies the user id, avatar and nickname.
 * giftEntities passes through unchanged, and replys holds the nested replies that the parser
 * places right after this item.
 */
package com.calbenor.android.entity.comment;

import android.support.annotation.Keep;

import com.calbenor.android.ui.ugc.reward.bean.Gift;

import java.io.Serializable;
import java.util.List;

@Keep
public class CommentResponseItem implements Serializable {
    private static final long serialVersionUID = 4151262097598737429L;

    private String cid;
    private String content;
    private String tm;
    /**
     * The parser does not read this field; it takes the user id from userinfo instead.
     */
    private String uid;
    private String vid;
    private CommentResponseUserItem userinfo;
    private List<Gift> giftEntities;
    /**
     * This list may be null or empty, and the parser treats both cases as having no replies.
     */
    private List<CommentResponseReplyItem> replys;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGiftEntities(List<Gift> giftEntities) {
        this.giftEntities = giftEntities;
    }

    public void setReplys(List<CommentResponseReplyItem> replys) {
        this.replys = replys;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserinfo(CommentResponseUserItem userinfo) {
        this.userinfo = userinfo;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public String getTm() {
        return tm;
    }

    public String getUid() {
        return uid;
    }

    public String getVid() {
        return vid;
    }

    public CommentResponseUserItem getUserinfo() {
        return userinfo;
    }

    public List<Gift> getGiftEntities() {
        return giftEntities;
    }

    public List<CommentResponseReplyItem> getReplys() {
        return replys;
    }
}

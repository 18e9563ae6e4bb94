package com.calbenor.android.ui.ugc.comment.treecomment.model;

import com.calbenor.android.ui.ugc.reward.bean.Gift;

import java.util.List;

/**
 * commentId carries the server cid and is used as the comment's id for root lookup, delete and
 * cursors. text carries the comment text, and createTime the send time in seconds.
 */
public class CommentItem extends CommentKey {
    //评论实体
    private String commentId = "";
    private String text = "";
    private String createTime = "";
    private String atUids = "";
    private String userId = "";
    private String nickname = "";
    private String avatarUrl = "";
    /**
     * 3 while sending, 2 once sent, 1 after a failed send; it stays 0 unless set.
     */
    private int sendStatus = 0;
    private List<Gift> gifts;

    public void setGifts(List<Gift> gifts) {
        this.gifts = gifts;
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setAtUids(String atUids) {
        this.atUids = atUids;
    }

    public String getAtUids() {
        return atUids;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    /**
     * Adds commentId and userId to the CommentKey match. Both are dereferenced on this side, so
     * neither may be null. List lookups such as indexOf and removeAll go through this.
     */
    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj) && obj instanceof CommentItem) {
            CommentItem item = (CommentItem) obj;
            return commentId.equals(item.getCommentId()) && userId.equals(item.getUserId());
        }
        return false;
    }
}

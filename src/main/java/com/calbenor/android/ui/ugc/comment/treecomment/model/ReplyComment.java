/*
 * Reply entry that adds the thread's root id, the replied-to user and comment, and two display
 * fields: highlighted and remainingCount. The manager also reuses this class for the synthetic
 * type-2 and type-3 list entries, setting only rootId and remainingCount.
 */
package com.calbenor.android.ui.ugc.comment.treecomment.model;

public class ReplyComment extends CommentItem {
    //回复实体，含有回复的父评论相关信息
    private String parentNickname = "";
    /**
     * The commentId of the type-0 comment heading the thread.
     */
    private String rootId = "";
    private String parentUserId = "";
    private String parentCommentId = "";
    private boolean highlighted;
    /**
     * Counts how many replies a type-2 entry stands for beyond those shown. For a group of 21
     * items (a root plus 20 replies), buildCommentList sets 21 - 3 - 1 = 17.
     */
    private int remainingCount = 0;

    public void setParentNickname(String parentNickname) {
        this.parentNickname = parentNickname;
    }

    public String getParentNickname() {
        return parentNickname;
    }

    public void setParentUserId(String parentUserId) {
        this.parentUserId = parentUserId;
    }

    public String getParentUserId() {
        return parentUserId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getRootId() {
        return rootId;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setParentCommentId(String parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public String getParentCommentId() {
        return parentCommentId;
    }

    public int getRemainingCount() {
        return remainingCount;
    }

    public void setRemainingCount(int remainingCount) {
        this.remainingCount = remainingCount;
    }

    /**
     * Two replies are equal only when type, id, commentId, userId, rootId and parentUserId all
     * match. rootId and parentUserId on this side must not be null.
     */
    @Override
    public boolean equals(Object obj) {
        String rootId = this.rootId;
        if (super.equals(obj) && obj instanceof ReplyComment) {
            ReplyComment comment = (ReplyComment) obj;
            return rootId.equals(comment.getRootId()) && parentUserId.equals(comment.getParentUserId());
        }
        return false;
    }
}

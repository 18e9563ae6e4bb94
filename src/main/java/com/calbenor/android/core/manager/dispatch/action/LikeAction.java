/*
 * Carries the liked video's id and its owner's user name and uid, each required non-empty by
 * ActionBuilder; ActionDispatcher likes that video, follows the owner and opens the video's detail
 * page.
 */
package com.calbenor.android.core.manager.dispatch.action;

public class LikeAction extends BaseAction {
    private static final long serialVersionUID = 808732317228323991L;
    private String likeUid;
    private String likeUserName;
    private String likeVid;

    public void setLikeUid(String likeUid) {
        this.likeUid = likeUid;
    }

    public void setLikeUserName(String likeUserName) {
        this.likeUserName = likeUserName;
    }

    public void setLikeVid(String likeVid) {
        this.likeVid = likeVid;
    }

    public String getLikeUserName() {
        return likeUserName;
    }

    public String getLikeUid() {
        return likeUid;
    }

    public String getLikeVid() {
        return likeVid;
    }

}

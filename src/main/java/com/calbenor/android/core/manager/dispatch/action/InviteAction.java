/*
 * Carries the inviter's user name and uid, both required non-empty by ActionBuilder;
 * ActionDispatcher uses them for the follow prompt and as share_name and share_uid in analytics.
 */
package com.calbenor.android.core.manager.dispatch.action;

public class InviteAction extends BaseAction {
    private static final long serialVersionUID = -7465684109329603469L;
    private String inviteUid;
    private String inviteUserName;

    public void setInviteUid(String inviteUid) {
        this.inviteUid = inviteUid;
    }

    public void setInviteUserName(String inviteUserName) {
        this.inviteUserName = inviteUserName;
    }

    public String getInviteUserName() {
        return inviteUserName;
    }

    public String getInviteUid() {
        return inviteUid;
    }
}

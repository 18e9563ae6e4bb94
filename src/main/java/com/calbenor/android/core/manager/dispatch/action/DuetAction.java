/*
 * Carries the duet target as built by ActionBuilder: the video id and the author's user name and
 * uid, all required to be non-empty, plus an allowDuet flag that the builder sets to true.
 * ActionDispatcher reads these for the dialog text, the recorder and analytics.
 */
package com.calbenor.android.core.manager.dispatch.action;

public class DuetAction extends BaseAction {
    private static final long serialVersionUID = -3811259936849623836L;
    private boolean allowDuet;
    private String duetUid;
    private String duetUserName;
    private String duetVid;

    public void setAllowDuet(boolean allowDuet) {
        this.allowDuet = allowDuet;
    }

    public void setDuetUid(String duetUid) {
        this.duetUid = duetUid;
    }

    public void setDuetUserName(String duetUserName) {
        this.duetUserName = duetUserName;
    }

    public void setDuetVid(String duetVid) {
        this.duetVid = duetVid;
    }

    public String getDuetVid() {
        return duetVid;
    }

    public String getDuetUserName() {
        return duetUserName;
    }

    public String getDuetUid() {
        return duetUid;
    }

    public boolean isAllowDuet() {
        return allowDuet;
    }

}

/*
 * Serializable holder for a mentioned user's id and name, plus an exposed flag that defaults to
 * false.
 */
package com.calbenor.base.model.play;

import java.io.Serializable;

public class AtUidsBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable when fields are added.
     */
    private static final long serialVersionUID = -4706273279552338696L;
    /**
     * atUserId
     */
    private String atUserId;

    /**
     * atUserName
     */
    private String atUserName;

    /**
     * 是否已经曝光
     */
    private boolean exposed = false;

    public void setAtUserId(String atUserId) {
        this.atUserId = atUserId;
    }

    public void setAtUserName(String atUserName) {
        this.atUserName = atUserName;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public String getAtUserId() {
        return atUserId;
    }

    public String getAtUserName() {
        return atUserName;
    }

    public boolean isExposed() {
        return exposed;
    }
}

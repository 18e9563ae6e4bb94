/*
 * Holds the fields every action shares: its name, the share source that the duet, invite and like
 * builders default to "other", and the window reason, "h5" for URI links or "download" for
 * parameter maps. Subclasses are Serializable too, each with its own fixed serialVersionUID.
 */
package com.calbenor.android.core.manager.dispatch.action;

import java.io.Serializable;

public class BaseAction implements Serializable {
    private static final long serialVersionUID = 3508770705064055664L;
    private String action;

    private String shareSource;
    private String windowReason;

    public void setAction(String action) {
        this.action = action;
    }

    public void setShareSource(String shareSource) {
        this.shareSource = shareSource;
    }

    public void setWindowReason(String windowReason) {
        this.windowReason = windowReason;
    }

    public String getAction() {
        return action;
    }

    public String getShareSource() {
        return shareSource;
    }

    public String getWindowReason() {
        return windowReason;
    }
}

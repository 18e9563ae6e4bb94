/*
 * Tag carried by a request: its type, priority, whether it may be cancelled, and an extra string
 * that NetworkTimingListener records as the request id. The shorter constructors set the type to
 * COMMON, and the two-argument one sets extra to an empty string.
 */
package com.calbenor.base.net.policy;

import java.beans.ConstructorProperties;

public class RequestTag {
    MGHttpType type;
    MGHttpPriority priority;
    boolean cancelable;
    String extra;

    /**
     * Only cancelable has a setter; ThrottledImageClient sets it on IDLE image calls as they are
     * created.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @ConstructorProperties({"type", "priority", "cancelable", "extra"})
    public RequestTag(MGHttpType type, MGHttpPriority priority, boolean cancelable, String extra) {
        this.type = type;
        this.priority = priority;
        this.cancelable = cancelable;
        this.extra = extra;
    }

    public MGHttpType getType() {
        return type;
    }

    public MGHttpPriority getPriority() {
        return priority;
    }

    public String getExtra() {
        return extra;
    }

    public RequestTag(MGHttpPriority priority, boolean cancelable) {
        this.type = MGHttpType.COMMON;
        this.priority = priority;
        this.cancelable = cancelable;
        this.extra = "";
    }

    public RequestTag(MGHttpPriority priority, boolean cancelable, String extra) {
        this.type = MGHttpType.COMMON;
        this.priority = priority;
        this.cancelable = cancelable;
        this.extra = extra;
    }
}

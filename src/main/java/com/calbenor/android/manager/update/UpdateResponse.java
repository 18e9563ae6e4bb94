/*
 * Reply envelope for the update request; UpdateHelper reads data only when status is 0.
 */
package com.calbenor.android.manager.update;

import java.io.Serializable;

public class UpdateResponse implements Serializable {
    private static final long serialVersionUID = 6513766637995234879L;
    public int status;
    public String errMsg;
    public UpdateInfo data;
}

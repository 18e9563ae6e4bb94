/*
 * Serializable record of a mentioned user's id, name and image, plus an exposed flag starting
 * false, with Lombok accessors.
 */
package com.calbenor.base.model.play;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class AtUserBean implements Serializable {
    private static final long serialVersionUID = 1896812653297734152L;
    private String atUserId;
    private String atUserName;
    private String atUserImage;
    private boolean exposed = false;

}

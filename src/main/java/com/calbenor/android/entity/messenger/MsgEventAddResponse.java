/*
 * Returns the id of an added message event on top of the BaseApiModel fields.
 */
package com.calbenor.android.entity.messenger;

import android.support.annotation.Keep;

import com.calbenor.base.net.model.BaseApiModel;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Keep
public class MsgEventAddResponse extends BaseApiModel implements Serializable {
    private static final long serialVersionUID = -6909224146802081916L;

    /**
     * The annotations sit on the field, so only eventId gets Lombok accessors.
     */
    @Getter
    @Setter
    private long eventId;
}

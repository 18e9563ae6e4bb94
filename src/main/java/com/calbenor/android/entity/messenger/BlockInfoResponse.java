/*
 * Adds two block flags to the BaseApiModel fields, and Lombok supplies their accessors.
 */
package com.calbenor.android.entity.messenger;

import android.support.annotation.Keep;

import com.calbenor.base.net.model.BaseApiModel;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Keep
@Getter
@Setter
public class BlockInfoResponse extends BaseApiModel implements Serializable{
    private static final long serialVersionUID = 6905614886970628812L;


    /**
     * Lombok names these accessors isBlocked(), setBlocked(), isBlocking() and setBlocking().
     */
    private boolean isBlocked;
    private boolean isBlocking;


}

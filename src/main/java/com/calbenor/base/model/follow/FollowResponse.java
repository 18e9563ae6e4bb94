/*
 * The follow and unfollow answer carries only the status and msg of BaseApiModel.
 */
package com.calbenor.base.model.follow;

import android.support.annotation.Keep;

import com.calbenor.base.net.model.BaseApiModel;

@Keep
public class FollowResponse extends BaseApiModel {
    private static final long serialVersionUID = 1L;
}

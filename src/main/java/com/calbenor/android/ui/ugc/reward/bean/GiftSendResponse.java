/*
 * Response model for sending a gift; it adds no fields beyond its base.
 */
package com.calbenor.android.ui.ugc.reward.bean;

import com.calbenor.base.net.model.BaseApiModel;

public class GiftSendResponse extends BaseApiModel {
    private static final long serialVersionUID = 6081800853336045649L;
}

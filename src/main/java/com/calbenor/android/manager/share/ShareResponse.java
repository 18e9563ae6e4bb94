/*
 * Adds no fields to BaseApiModel; the subclass gives this reply its own type.
 */
package com.calbenor.android.manager.share;

import android.support.annotation.Keep;

import com.calbenor.base.net.model.BaseApiModel;

/**
 * Reply of interact/v1/share/add.
 */
@Keep
public class ShareResponse extends BaseApiModel {
    private static final long serialVersionUID = 1L;
}

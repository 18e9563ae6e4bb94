/*
 * Typed list response model whose data items are Gift objects.
 */
package com.calbenor.android.ui.ugc.reward.bean;

import com.calbenor.base.net.model.BaseListDataApiModel;

public class GiftResponse extends BaseListDataApiModel<Gift> {
    private static final long serialVersionUID = 3572035885193988770L;
}

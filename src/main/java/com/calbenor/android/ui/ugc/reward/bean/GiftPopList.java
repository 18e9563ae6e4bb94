/*
 * API response model holding a list of GiftUserDetail entries and a separate count, both stored
 * exactly as received. The count is not derived from the list size, so the two can differ.
 */
package com.calbenor.android.ui.ugc.reward.bean;

import com.calbenor.base.basefragment.model.detail.GiftUserDetail;
import com.calbenor.base.net.model.BaseApiModel;

import java.util.List;

public class GiftPopList extends BaseApiModel {
    private static final long serialVersionUID = -5057892080487393792L;
    private List<GiftUserDetail> data;
    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(List<GiftUserDetail> data) {
        this.data = data;
    }

    public List<GiftUserDetail> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }
}

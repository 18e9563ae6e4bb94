/*
 * Paged follow-list response whose base data is a FollowData. Alongside the data it keeps the page
 * number, the hasMore flag and the request type.
 */
package com.calbenor.android.entity.follow;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.calbenor.base.net.model.BaseDataApiModel;

import java.util.List;

/**
 * 关注列表数据模型
 */
@Keep
public class UGCFollowModel extends BaseDataApiModel<UGCFollowModel.FollowData> {
    public int requestType;

    private int page;
    private boolean hasMore;

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public int getPage() {
        return page;
    }

    public int getRequestType() {
        return requestType;
    }

    public class FollowData {
        /**
         * Filled from the userDetailList JSON key rather than from the field's own name.
         */
        @JSONField(name = "userDetailList")
        public List<UGCFollow> followList;
    }

    private static final long serialVersionUID = 3739808584804479807L;
}

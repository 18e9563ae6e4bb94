/*
 * Follow feed page: a refresh replaces the shown items with the new page and records the id of the
 * last follow card in it. When the head's feed type is RECOMMEND_USER, a tips card and a blank
 * card are put at positions 0 and 1 of both the incoming list and items. The layout listener is
 * then told the feed type, and a refresh is dispatched. A load-more is left to SimpleFeedPage,
 * after which lastFollowId is recomputed from the new page only.
 */
package com.calbenor.android.ui.ugc.feed2;

import com.calbenor.android.ui.mainframe.follow.FollowFragment;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.SimpleFeedPage;

import java.util.List;

/**
 * 关注页
 */
public class FollowFeedPage extends SimpleFeedPage {

    /**
     * Empty string when the latest page held no matching follow card; exposed through
     * getLastFollowId.
     */
    private String lastFollowId = "";

    private FollowFragment.LayoutTypeListener listener;

    public String getLastFollowId() {
        return lastFollowId;
    }

    @Override
    protected void onLoadMoreSucceeded(FeedHead head, List<EntityWrapper> list) {
        super.onLoadMoreSucceeded(head, list);
        markVisible(items);
        // Only the newly loaded page is scanned, so a page with no follow card resets the id to
        // "".
        lastFollowId = findLastFollowId(list);
    }

    @Override
    protected void onRefreshSucceeded(FeedHead head, List<EntityWrapper> list) {
        //refresh
        items.clear();
        items.addAll(list);
        lastFollowId = findLastFollowId(list);
        // Indexes are assigned before the two extra cards are inserted, so those cards are not
        // part of this call.
        updateIndexes(list, 0);
        //推荐用户时，在顶部插入提示卡片和空白卡片
        if ("RECOMMEND_USER".equals(head.getFeedType())) {
            Entity entity = new Entity();
            entity.templateType = "FOLLOW_RECOMENT_TIPS";
            EntityWrapper wrapper = new EntityWrapper(entity);
            // Inserted into list too so the refresh count below includes them: 20 users give
            // forRefresh(22).
            list.add(0, wrapper);
            items.add(0, wrapper);
            ServiceRegistry.getUserManager().addUserCallback(null);

            Entity entity2 = new Entity();
            entity2.templateType = "EMPTY_BLANK_CARD";
            EntityWrapper wrapper2 = new EntityWrapper(entity2);
            list.add(1, wrapper2);
            items.add(1, wrapper2);
        }
        //根据type改变当前layoutType
        if (listener != null) {
            // Called on every successful refresh, even when the feed type is unchanged.
            listener.onListTypeChanged(head.getFeedType());
        }
        dispatchDataChanged(DataObserver.PageRequest.forRefresh(list.size()));

        markVisible(items);
    }

    private void markVisible(List<EntityWrapper> items) {
    }

    /**
     * Walks from the end and stops at the first hit, so the id comes from the last qualifying
     * item.
     */
    private String findLastFollowId(List<EntityWrapper> items) {
        String id = "";
        for (int i = items.size() - 1; i >= 0; --i) {
            // The test is whether the constant ends with the item's template type, which includes
            // an exact match.
            if ("FOLLOW_FEED".endsWith(items.get(i).getTemplateType())) {
                id = items.get(i).getBaseDetail().getId();
                break;
            }
        }
        return id;
    }


    public void setLayoutTypeListener(FollowFragment.LayoutTypeListener listener) {
        this.listener = listener;
    }
}

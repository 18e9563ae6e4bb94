/*
 * Feed page for the friends screen. After a non-empty refresh it puts three local cards at the
 * head of the list: an "INVITE_FRIENDS" entry, an "EMPTY_BLANK_CARD" spacer, and a tips card whose
 * type depends on friendType. Both refresh and load-more copy the feed head's total into each
 * item's Facebook detail.
 */
package com.calbenor.android.ui.ugc.friend;

import com.google.android.gms.common.util.CollectionUtils;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.SimpleFeedPage;

import java.util.List;

public class FriendsFeedProvider extends SimpleFeedPage {
    private String friendType;

    FriendsFeedProvider(String friendType){
        super();
        this.friendType = friendType;
    }

    @Override protected void onRefreshSucceeded(FeedHead head, List<EntityWrapper> models) {
        items.clear();
        items.addAll(models);
        // Indexes and totals are set before the local cards go in, so they apply only to server
        // items. Example: 5 server items become 8 rows, and the refresh reports 8.
        updateIndexes(models, 0);
        fillTotalCount(head, models);

        if(!CollectionUtils.isEmpty(models)){
            EntityWrapper inviteFriends = bindLoader();
            // models and items receive the same inserts at the same positions, so both keep the
            // same order.
            models.add(0, inviteFriends);
            items.add(0, inviteFriends);

            Entity entity = new Entity();
            entity.templateType = "EMPTY_BLANK_CARD";
            EntityWrapper blank = new EntityWrapper(entity);
            models.add(1, blank);
            items.add(1, blank);

            entity = new Entity();
            // "GUYS_INTERESTED_IN" is used for "FIND_FRIENDS_TIPS" and "INVITE_FRIENDS"; any other
            // type, including null, gets "FRIENDS_USING_VAKA".
            entity.templateType = !"FIND_FRIENDS_TIPS".equals(friendType) && !"INVITE_FRIENDS".equals(friendType)?"FRIENDS_USING_VAKA": "GUYS_INTERESTED_IN";
            EntityWrapper tips = new EntityWrapper(entity);
            models.add(2, tips);
            items.add(2, tips);
        }
        // On an empty refresh no cards are added and the count reported is 0.
        dispatchDataChanged(DataObserver.PageRequest.forRefresh(models.size()));
    }

    @Override protected void onLoadMoreSucceeded(FeedHead head, List<EntityWrapper> models) {
        super.onLoadMoreSucceeded(head, models);
        fillTotalCount(head, models);
    }


    private EntityWrapper bindLoader(){
        Entity entity = new Entity();
        entity.templateType = "INVITE_FRIENDS";
        return new EntityWrapper(entity);
    }

    private void fillTotalCount(FeedHead head, List<EntityWrapper> models){
        // Does nothing when the head is null or the list is empty.
        if(head != null && !CollectionUtils.isEmpty(models)){
            for(EntityWrapper item : models){
                if(item.getFacebookDetail() != null){
                    item.getFacebookDetail().total = head.getTotal();
                }
            }
        }
    }
}

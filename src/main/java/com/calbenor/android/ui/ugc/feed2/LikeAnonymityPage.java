/*
 * The anonymity card is added to the incoming list before the SimpleFeedPage handler runs, so it
 * is processed like a server item and ends up last. For example, 50 likes with a head total of 42
 * give a card count of 8.
 */
package com.calbenor.android.ui.ugc.feed2;

import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.page.SimpleFeedPage;

import java.util.List;

/**
 * 点赞过的视频页面。没有更多数据时在末尾追加一张匿名点赞卡片，其数量为总点赞数减去返回的总数
 */
public class LikeAnonymityPage extends SimpleFeedPage {

    /**
     * Fixed at construction; it is not refreshed from later responses.
     */
    private int likeCount;

    public LikeAnonymityPage(int likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    protected void onRefreshSucceeded(FeedHead head, List<EntityWrapper> list) {
        addAnonymousLikeCard(head, list);
        super.onRefreshSucceeded(head, list);
    }

    @Override
    protected void onLoadMoreSucceeded(FeedHead head, List<EntityWrapper> models) {
        addAnonymousLikeCard(head, models);
        super.onLoadMoreSucceeded(head, models);
    }

    private void addAnonymousLikeCard(FeedHead head, List<EntityWrapper> list) {
        // A null head, or one that still reports more data, adds no card.
        if (head != null && !head.isHasMore()) {
            Entity entity = new Entity();
            entity.templateType = "LIKE_PAGE_ANONYMITY";
            EntityWrapper wrapper = new EntityWrapper(entity);
            // The head total is cast to int after the subtraction.
            wrapper.getCustomInfo().setLikesAnonymousCount((int) (likeCount - head.getTotal()));
            list.add(wrapper);
        }
    }

}

/*
 * Topic ranking feed page that, once the server reports no further pages, appends a synthetic
 * empty-state card to the final batch of results.
 */
package com.calbenor.android.ui.ugc.topic.feed;

import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.util.CollectionUtils;

import java.util.List;

/**
 * 话题排行榜列表，没有更多数据时在末尾追加空态卡片
 */
public class TopicRankEmptyPage extends SimpleFeedPage {
    @Override
    protected void onLoadMoreSucceeded(FeedHead head, List<EntityWrapper> entityList) {
        // 在EntityList末尾加上一条提示消息
        if (!head.isHasMore() && !CollectionUtils.isEmpty(entityList)) {
            // Added before the super call so the base page receives the extra card with the batch;
            // an empty batch gets no card, and the list must accept additions.
            Entity entity = new Entity();
            entity.templateType = "TOPIC_RANK_EMPTY";
            entity.reportType = "TOPIC_RANK_EMPTY";
            entityList.add(new EntityWrapper(entity));
        }
        super.onLoadMoreSucceeded(head, entityList);
    }
}

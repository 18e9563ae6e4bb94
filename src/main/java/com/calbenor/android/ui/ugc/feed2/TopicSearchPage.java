/*
 * Topic search results page: a refresh replaces items with the new page and, when the page was
 * created with showTopicTips and the result is not empty, puts a TOPIC_SCENE_SEARCH_TIPS card
 * first in both the incoming list and items. Load-more is left to SimpleFeedPage.
 */
package com.calbenor.android.ui.ugc.feed2;

import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.SimpleFeedPage;

import java.util.List;

public class TopicSearchPage extends SimpleFeedPage {

    boolean showTopicTips;

    public TopicSearchPage(boolean showTopicTips) {
        this.showTopicTips = showTopicTips;
    }

    @Override
    protected void onLoadMoreSucceeded(FeedHead head, List<EntityWrapper> models) {
        super.onLoadMoreSucceeded(head, models);
    }

    @Override
    protected void onRefreshSucceeded(FeedHead head, List<EntityWrapper> list) {
        items.clear();
        items.addAll(list);
        // Indexes are assigned before the tips card is inserted, so results keep indexes starting
        // at 0.
        updateIndexes(list, 0);
        // Checked after the copy, so an empty result shows no tips card.
        if (showTopicTips && items.size() != 0) {
            Entity entity = new Entity();
            entity.templateType = "TOPIC_SCENE_SEARCH_TIPS";
            EntityWrapper wrapper = new EntityWrapper(entity);
            list.add(0, wrapper);
            items.add(0, wrapper);
        }
        // The count includes the tips card: 15 results give forRefresh(16).
        dispatchDataChanged(DataObserver.PageRequest.forRefresh(list.size()));
    }
}

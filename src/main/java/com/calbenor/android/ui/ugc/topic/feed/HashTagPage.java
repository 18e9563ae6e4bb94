/*
 * Feed page for a hashtag's video list that, after each refresh or load-more, sets a hot or new
 * template type on every returned entity, chosen by the mode given at construction. It then
 * publishes itself through TopicStatics so card presenters can read the current page.
 */
package com.calbenor.android.ui.ugc.topic.feed;

import com.calbenor.android.ui.ugc.topic.TopicStatics;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.page.SimpleFeedPage;

import java.util.List;

public class HashTagPage extends SimpleFeedPage {
    /**
     * Set once in the constructor and never changed; only zero is treated specially.
     */
    private int mode;

    public HashTagPage(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onRefreshSucceeded(FeedHead head, List<EntityWrapper> entityList) {
        super.onRefreshSucceeded(head, entityList);
        // Runs after the base class has handled the same list, so it rewrites the entities in
        // place.
        applyTemplateType(entityList);
        TopicStatics.setPage(this);
    }

    @Override
    protected void onLoadMoreSucceeded(FeedHead head, List<EntityWrapper> entityList) {
        super.onLoadMoreSucceeded(head, entityList);
        applyTemplateType(entityList);
        TopicStatics.setPage(this);
    }

    // mode 为 0 时使用热门模板，否则使用最新模板
    private void applyTemplateType(List<EntityWrapper> entityList) {
        for (EntityWrapper entityWrapper : entityList) {
            if (mode == 0) {
                entityWrapper.getEntity().templateType = "HASH_TAG_HOT";
            } else {
                entityWrapper.getEntity().templateType = "HASH_TAG_NEW";
            }
        }
    }
}

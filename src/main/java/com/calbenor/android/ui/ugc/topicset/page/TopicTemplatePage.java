/*
 * A feed page that stamps every item in each loaded batch with a template type chosen by the
 * constructor's mode. Mode 0 marks items "TOPIC_MUSIC_HOT" and publishes this page through
 * TopicSetHolder, where item holders read its first entries to place medals. Any other mode marks
 * items "TOPIC_MUSIC_NEW".
 */
package com.calbenor.android.ui.ugc.topicset.page;

import com.calbenor.android.ui.ugc.topicset.helper.TopicSetHolder;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.page.SimpleFeedPage;

import java.util.List;

public class TopicTemplatePage extends SimpleFeedPage {
    private int mode = 0;

    public TopicTemplatePage(int i) {
        this.mode = i;
    }

    @Override
    protected void onRefreshSucceeded(FeedHead feedHead, List<EntityWrapper> list) {
        super.onRefreshSucceeded(feedHead, list);
        // Only the batch just received is stamped, so items from earlier loads keep their stamp.
        applyTemplateTypes(list);
        if (mode == 0) {
            // Republished after every successful load, so holders read the latest mode-0 page.
            TopicSetHolder.setCurrentPage(this);
        }
    }

    @Override
    protected void onLoadMoreSucceeded(FeedHead feedHead, List<EntityWrapper> list) {
        super.onLoadMoreSucceeded(feedHead, list);
        applyTemplateTypes(list);
        if (mode == 0) {
            TopicSetHolder.setCurrentPage(this);
        }
    }

    private void applyTemplateTypes(List<EntityWrapper> list) {
        for (EntityWrapper item : list) {
            if (mode == 0) {
                item.getEntity().templateType = "TOPIC_MUSIC_HOT";
            }else {
                item.getEntity().templateType = "TOPIC_MUSIC_NEW";
            }
        }
    }
}

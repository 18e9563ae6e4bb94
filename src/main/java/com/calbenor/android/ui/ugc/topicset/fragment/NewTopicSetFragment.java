/*
 * Backs the "new" tab of a topic set. It matches the hot tab except that it uses the new-list
 * endpoint and page argument 1, and it also keeps its feed in step with deletions. A SyncManager
 * listener, registered in loadData and removed in onDestroy, checks each delete event against the
 * loaded items and re-requests the page when one of them matches. An event is ignored unless a
 * user is logged in, the event carries a video id and the page already holds items.
 */
package com.calbenor.android.ui.ugc.topicset.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.View;

import com.ali.android.record.ui.widget.GridSpacingDecoration;
import com.calbenor.android.R;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.topicset.page.TopicTemplatePage;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.WrapContentGridLayoutManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.ScreenUtils;

import java.util.List;

public class NewTopicSetFragment extends BaseTopicSetFragment {
    // Reloads the list when a video shown in it has been deleted
    private SyncManager.SyncListener syncListener = event -> {
        // A missing login, a null event or an empty video id ends the handling without a reload.
        if (!ServiceRegistry.getUserManager().isLoggedIn() || event == null || TextUtils.isEmpty(event.getVideoId())) {
            return;
        }
        if (pageController == null)
            return;
        List<EntityWrapper> list = pageController.getItems();
        // With no items loaded, a deletion cannot affect the list.
        if (list == null || list.size() <= 0)
            return;
        // The scan stops at the first match. For example, with items whose ids are a, b and c, an
        // event for b reloads once after two comparisons.
        for (int i=0; i<list.size(); i++) {
            EntityWrapper e = list.get(i);
            // The event id is the receiver of equals, so an item whose detail id is null simply
            // fails to match.
            if (e != null && event.getVideoId().equals(e.getBaseDetail().id)) {
                // The whole page is requested again rather than the one matching item being
                // removed.
                requestPage(false, "topic_music");
                return;
            }
        }
    };

    /**
     * Same argument packing as HotTopicSetFragment.newInstance; only the fragment class differs.
     */
    public static NewTopicSetFragment newInstance(String topicSetId, String topicSetRefer, int topicSetType, String vidRefer, ScrollDirectionListener scrollListener) {
        NewTopicSetFragment fragment = new NewTopicSetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("topic_set_id", topicSetId);
        bundle.putString("topic_set_refer", topicSetRefer);
        bundle.putInt("topic_set_type", topicSetType);
        bundle.putString("topic_set_vid_refer", vidRefer);
        fragment.setArguments(bundle);
        fragment.setScrollListener(scrollListener);
        return fragment;
    }

    @Override
    protected void loadData() {
        super.loadData();
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, ScreenUtils.dpToPx(1.0F)));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setMoveDuration(300L);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerView.getAdapter());
        // A retry on this tab only reports a click event with module "new" and action "reload".
        setRetryListener(v -> {
            ClickEvent clickEvent = new ClickEvent();
            clickEvent.setModuleAndRecord("new");
            clickEvent.setActionAndRecord("reload");
            AnalyticsReporter.reportClick(clickEvent);
        });
        // The same listener instance is unregistered in onDestroy(). The field must therefore keep the
        // same object between this call and that one.
        SyncManager.getInstance().register(syncListener, SyncEvent.SyncType.DELETE);
    }

    @Override
    public int getTabTitleResId() {
        return R.string.topic_new;
    }

    @Override
    protected FeedPage createPage() {
        // Argument 1 is the only difference from the hot tab's page object.
        pageController = new TopicTemplatePage(1);
        String url = UrlConfig.buildUrl("/gateway/topic/v1/new");
        pageController.getLoader().setUrl(url);
        pageController.getLoader().setTag("theme_music");
        pageController.getLoader().setUrlBuilder((url1, body, paramsType) -> {
            body.putParam("topicId", topicSetId);
            body.putInt("topicType", topicSetType);
            body.putParam("vid", vidRefer);
            return url1;
        });
        return pageController;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the delete subscription made in loadData, after the base class has cleared the
        // scroll listener.
        SyncManager.getInstance().unregister(syncListener, SyncEvent.SyncType.DELETE);
    }
}

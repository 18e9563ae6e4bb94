/*
 * Loads the paged list of duet materials from "/rec_duet_lib" through the inherited loader, and
 * tags each loaded item with the weakly held listener and the recType. The constructor sets up the
 * loader. About 300 ms later, on the main thread, the first page is filled in one of two ways.
 * When videoId is empty and MakeupRepository holds a usable cached feed, that feed is used;
 * otherwise a refresh is requested. Both the cached path and onRefreshSucceeded go through
 * bindFeed, and load-more pages are tagged the same way after the parent has handled them.
 */
package com.ali.android.record.feed;

import android.text.TextUtils;

import com.ali.android.record.bridge.material.MakeupRepository;
import com.ali.android.record.ui.fragment.DuetFragment;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.model.FeedResponse;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 合拍素材列表的数据加载
 */
public class DuetFeedLoader extends SimpleFeedPage {

    /**
     * One WeakReference instance is shared by every item, so items do not hold the DuetListener
     * strongly.
     */
    private WeakReference<Object> listener;
    private String videoId;
    private String recType;

    public DuetFeedLoader(DuetFragment.DuetListener listener, String recType, String videoId) {
        this.listener = new WeakReference<>(listener);
        this.recType = recType;
        this.videoId = videoId;
        // Runs last because the deferred cache check and the URL builder both read videoId.
        bindLoader();
    }

    @Override
    protected void onLoadMoreSucceeded(FeedHead head, List<EntityWrapper> models) {
        super.onLoadMoreSucceeded(head, models);
        for (EntityWrapper model : models) {
            model.getCustomInfo().setCustomListener(this.listener);
            model.getCustomInfo().setRecType(recType);
        }
    }

    @Override
    protected void onRefreshSucceeded(FeedHead head, List<EntityWrapper> models) {
        bindFeed(head, models);
    }

    private void bindLoader() {
        getLoader().setEnabled(true);

        // The first-page decision is deferred 300 ms and run on the main thread instead of inside
        // the constructor.
        AppContext.postToMainDelayed(this::isRequestTooFrequent,300);


        getLoader().setUrl(UrlConfig.buildUrl("/rec_duet_lib"));
        // The builder runs per request and reads videoId at that moment; it adds materialType 3, a
        // page size of "10" and vid, and returns the URL unchanged.
        getLoader().setUrlBuilder((url, params, op) -> {
            params.putInt("materialType", 3);
            params.putParam("pgSize", "10");
            params.putParam("vid",videoId);
            return url;
        });
    }


    /**
     * 如果内存中存在数据,就直接使用内存中的数据
     */
    private void isRequestTooFrequent() {

        // The cache is consulted only when there is no videoId; with a videoId the list is always
        // refreshed from the network.
        if(TextUtils.isEmpty(videoId)){

            // 是否有内存的数据
            FeedResponse response = MakeupRepository.getFeed();
            // A null response, a nonzero status or an empty entity list each fall back to a
            // network refresh.
            if (response == null || response.status != 0 || CollectionUtils.isEmpty(response.entities)) {
                refresh(false, "list_empty");
            } else {
                List<EntityWrapper> models = new ArrayList<>();
                for (Entity data : response.entities) {
                    models.add(new EntityWrapper(data));
                }
                FeedHead header = response.header;
                // The cached header goes to the loader as well as to bindFeed.
                loader.setHead(header);

                bindFeed(header, models);// 设置数据
            }
        }else {
            refresh(false, "list_empty");
        }

    }

    /**
     * 绑定数据
     */
    private void bindFeed(FeedHead header, List<EntityWrapper> models) {

        // Calls the parent directly, because this class's own onRefreshSucceeded routes back here
        // and would recurse.
        super.onRefreshSucceeded(header, models);

        for (EntityWrapper model : models) {
            model.getCustomInfo().setCustomListener(listener);
            model.getCustomInfo().setRecType(recType);
        }
    }
}

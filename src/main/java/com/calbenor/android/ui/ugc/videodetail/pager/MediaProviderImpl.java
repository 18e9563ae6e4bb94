/*
 * Adapts a FeedPage to MediaProvider: counts, paging and item entities come from the page, while
 * MGMediaInfo wrappers are built on first request and cached by index. A DataObserver registered
 * in the constructor relays request start, data change and error events to PageObservers and item
 * removals to Listeners. The cache is cleared whenever indexes may point to different items, on a
 * refresh and on any removal, before the listeners are told, so a getMediaInfo call made from a
 * listener builds a fresh wrapper.
 */
package com.calbenor.android.ui.ugc.videodetail.pager;

import android.util.SparseArray;

import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.widget.ListenerRegistry;

/**
 * item data provider backed by a feed page
 */
public class MediaProviderImpl implements MediaProvider {
    /**
     * Index-keyed cache; the same index returns the same MGMediaInfo instance until the cache is
     * cleared.
     */
    private SparseArray<MGMediaInfo> mediaInfos = new SparseArray();
    private ListenerRegistry<PageObserver> pageObservers = new ListenerRegistry();
    private ListenerRegistry<Listener> listeners = new ListenerRegistry<>();
    private FeedPage pageManager;
    private DataObserver dataObserver = new DataObserver() {
        @Override
        public void onRequestStart(PageRequest request) {
            pageObservers.dispatch(PageObserver::onRequestStart);
        }

        @Override
        public void onDataChanged(PageRequest request) {
            // After a refresh every index may hold a different entity, so cached wrappers are
            // dropped; load-more results keep them.
            if (request.operate == Operate.REFRESH) {
                mediaInfos.clear();
            }
            pageObservers.dispatch(observer -> observer.onDataChanged(request));
        }

        @Override
        public void onError(PageRequest request) {
            pageObservers.dispatch(PageObserver::onError);
        }

        @Override
        protected void onItemRemoved(int position) {
            // A removal shifts every later index down by one, so the whole cache is dropped rather
            // than just the removed position.
            mediaInfos.clear();
            listeners.dispatch(Listener::onItemRemoved);
        }
    };

    public MediaProviderImpl(FeedPage pageManager) {
        this.pageManager = pageManager;
        this.pageManager.addObserver(dataObserver);
    }

    @Override
    public void loadMore() {
        pageManager.loadMore(false, "Colossus load more");
    }

    @Override
    public boolean hasMore() {
        return pageManager.hasMore();
    }

    @Override
    public int getCount() {
        return pageManager.getCount();
    }

    @Override
    public MGMediaInfo getMediaInfo(int index) {
        MGMediaInfo mediaInfo = mediaInfos.get(index);
        if (null == mediaInfo) {
            mediaInfo = new MGMediaInfo(pageManager.getItem(index).getEntity());
            // Each wrapper built here is flagged as feed data mode before it is cached, so cached
            // and fresh wrappers behave the same.
            mediaInfo.getConfig().setFeedDataMode(true);
            mediaInfos.remove(index);
            mediaInfos.put(index, mediaInfo);
        }
        return mediaInfo;
    }

    @Override
    public void addObserver(PageObserver observer) {
        pageObservers.addListener(observer);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.addListener(listener);
    }
}

/*
 * Endless UGC feed that keeps fetched feeds in a local cache list and shows them by filling
 * placeholder mock cards. A refresh moves up to 4 cached entries into view, a load-more only adds
 * to the cache, and scrolling to the last item appends 10 mocks. getItem fills a mock from the
 * cache head when not fast scrolling, then calls loadMore when the cache is at or below the
 * under-water threshold. The cache is saved as JSON with a request timestamp, and entries older
 * than 24 hours are dropped when read back or filled. Construction reads the disk cache on a
 * worker thread and posts the result to the main thread, which shows it or falls back to a network
 * refresh; the banner goes through FeedCache.
 */
package com.calbenor.android.ui.ugc.feed2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.DebugSettings;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedHead;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.basefragment.scroll.FastScrollDetector;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.ppt.PptImgBinder;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.image.ImageLoadManager;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.util.thread.WorkThreadPool;

import java.util.ArrayList;
import java.util.List;

public class UgcFeedPage extends FeedPage {

    /**
     * Feeds fetched but not yet shown; fillMock always consumes index 0.
     */
    private List<EntityWrapper> cache = new ArrayList<>();

    /**
     * Image URLs waiting to be preloaded; bindLoader empties it.
     */
    private List<String> preloadUrls = new ArrayList<>();

    public UgcFeedPage() {
        initCache();
    }

    @Override
    public boolean hasMore() {
        // Always true, so paging never ends; rows are supplied as mocks.
        return true;
    }

    @Override
    public void onScrolled(int position) {
        if (!items.isEmpty()) {
            // Triggers only at the last row: with 20 items, position 19 gives 21 > 20, while 18
            // gives 20 > 20, which is false.
            if (position + 2 > getCount()) {
                loadMockFeeds();
            }
        }
    }

    @Override
    protected void onRefreshSucceeded(FeedHead head, List<EntityWrapper> list) {
        // The banner is detached before merging; with an empty result it is taken from the current
        // items instead.
        EntityWrapper banner = FeedCache.pollFirstReady(CollectionUtils.isEmpty(list) ? items : list);

        // refresh
        if (!CollectionUtils.isEmpty(list) || !CollectionUtils.isEmpty(cache)) {
            items.clear();
            cache.addAll(list);
            // With 3 cached and 7 new, cache holds 10, so 4 are shown and 6 remain; removeAll
            // drops the shown ones from cache.
            if (CollectionUtils.size(cache) < 4) {
                items.addAll(cache);
                cache.clear();
            } else {
                items.addAll(cache.subList(0, 4));
                cache.removeAll(items);
            }
        }

        // Indexes are set before the banner is put at 0, which is why hasBannerHead offsets
        // positions elsewhere.
        updateIndexes(items, 0);
        if (banner != null) {
            items.add(0, banner);
        } else {
            // Without a new banner, any banner card still in items is removed.
            FeedCache.removeBanners(items);
        }

        FeedLogUtils.setFarthestPosition(0);
        // The count is the incoming list size, not the number of items shown.
        dispatchDataChanged(DataObserver.PageRequest.forRefresh(list.size()));
        collectPreloadUrls(list);

        saveCacheAsync();
        // A null banner deletes the stored banner file.
        FeedCache.writeCache(banner);

        logInfo("onRefreshSuccess(), models=" + CollectionUtils.size(list) + ", cache=" + CollectionUtils.size(cache));
    }

    @Override
    protected void onLoadMoreSucceeded(FeedHead head, List<EntityWrapper> list) {
        // Banners are taken only from refreshes, so load-more pages drop them.
        FeedCache.removeBanners(list);

        int position = items.size();
        cache.addAll(list);
        // Nothing is added to items, hence a count of 0; new feeds wait in cache until mocks pull
        // them in.
        dispatchDataChanged(DataObserver.PageRequest.forAdd(position, 0));
        collectPreloadUrls(list);
        saveCacheAsync();
        logInfo("onAddSuccess(), models=" + CollectionUtils.size(list) + ", cache=" + CollectionUtils.size(cache));
    }

    @Override
    protected void onLoadFailed(DataObserver.Operate op, Exception e) {
        dispatchError(DataObserver.PageRequest.forError(op, e));
        logInfo("request failed, cache=" + CollectionUtils.size(cache));
    }

    @Override
    public EntityWrapper getItem(int p) {
        // Reading an item can fill a mock and start a request as side effects.
        EntityWrapper item = super.getItem(p);
        boolean isMock = item.getCustomInfo().isMock();
        boolean isFastScroll = FastScrollDetector.isFastScrolling();

        if (isMock && !isFastScroll) {
            fillMock(item);
        }

        checkDelayShow();
        return item;
    }

    private void loadMockFeeds() {
        // Mocks are added only if they can be filled, either from cache or later over the network.
        if (NetworkUtils.isNetworkAvailable() || !CollectionUtils.isEmpty(cache)) {
            List<EntityWrapper> mockFeeds = new ArrayList<>();
            int count = 10;
            for (int i = 0; i < count; ++i) {
                Entity info = new Entity();
                info.templateType = "UGC_FEED";
                EntityWrapper feed = new EntityWrapper(info);
                feed.getCustomInfo().setMock(true);
                mockFeeds.add(feed);
            }

            // The index skips a banner at 0: a banner plus 20 feeds gives p = 20 and size = 21.
            int p = hasBannerHead() ? items.size() - 1 : items.size();
            int size = items.size();
            items.addAll(mockFeeds);
            updateIndexes(mockFeeds, p);

            dispatchDataChanged(DataObserver.PageRequest.forAdd(size, mockFeeds.size()));
        }
    }

    /**
     * Returns true only when the mock received a fresh cached feed; the state change is dispatched
     * at the list position, which is the mock index plus 1 under a banner.
     */
    public boolean fillMock(EntityWrapper mock) {
        boolean ok = false;
        if (!CollectionUtils.isEmpty(cache)) {
            int p = mock.getPosition();
            if (hasBannerHead()) {
                p += 1;
            }

            logInfo("Models_changed mock_fill p=" + p + ", cache=" + CollectionUtils.size(cache));
            EntityWrapper feed = cache.get(0);
            // The head is consumed whether or not it turns out to be fresh.
            cache.remove(0);
            if (isCacheFresh(feed.getEntity())) {
                mock.copyFrom(feed);
                mock.getCustomInfo().setMock(false);
                mock.getCustomInfo().setRecoid(feed.getCustomInfo().getRecoid());
                int position = p;
                // Posted to the main thread; position is copied because the lambda needs an
                // effectively final value.
                AppContext.postToMain(() -> dispatchStateChanged(position, true));
                FeedLogUtils.logPancakeBackFill(mock);
                ok = true;
                saveCacheAsync();
            } else {
                // A stale head empties the whole cache and the mock stays unfilled.
                cache.clear();
            }
        }

        return ok;
    }

    private void checkDelayShow() {
        // Threshold comes from OnlineConfig; a positive debug value replaces it in debug builds.
        int underWater = OnlineConfig.getFeedUnderWater();
        if (AppContext.isDebug() && DebugSettings.getDebugFeedUnderWater() > 0) {
            underWater = DebugSettings.getDebugFeedUnderWater();
        }
        if (FastScrollDetector.isFastScrolling()) {
            // Fast scrolling raises the threshold by 4: with 6 it becomes 10, so a cache of 8 then
            // triggers loadMore if the network is up.
            underWater += 4;
        }

        boolean cacheIsFull = CollectionUtils.size(cache) > underWater;
        if (!cacheIsFull && NetworkUtils.isNetworkAvailable()) {
            loadMore(false, "delay_show");
        }
    }

    @Override
    protected boolean isRequestAllowed(DataObserver.PageRequest pr) {
        // Uses the plain online threshold, with no debug or fast-scroll adjustment; a fuller cache
        // blocks the network request.
        boolean need = CollectionUtils.size(cache) <= OnlineConfig.getFeedUnderWater();
        if (!need) {
            dispatchRequestStart(pr);
            // Instead of fetching, an empty refresh is posted, which moves up to 4 cached entries
            // into view; with a cache of 12 and a threshold of 6, no request is made.
            AppContext.postToMain(() -> onRefreshSucceeded(null, new ArrayList<>()));
        }
        return need;
    }

    private void collectPreloadUrls(List<EntityWrapper> list) {
        for (EntityWrapper feed : list) {
            if ("UGC_FEED".equals(feed.getTemplateType())) {
                // Cover URL built with the argument 2, plus the PPT cover when there is one.
                preloadUrls.add(ImageUrlBuilder.buildCoverUrl(feed.getBaseDetail(), 2));
                String ppt = PptImgBinder.getCoverUrl(feed);
                if (!TextUtils.isEmpty(ppt)) {
                    preloadUrls.add(ppt);
                }
            }
        }

        // Loads at once only while the image loader is idle; otherwise the URLs accumulate until
        // bindLoader is called.
        if (!CollectionUtils.isEmpty(preloadUrls) && ImageLoadManager.getInstance().isIdle()) {
            bindLoader();
        }
    }

    /**
     * Returns true when it queued at least one URL.
     */
    public boolean bindLoader() {
        boolean ok = false;
        if (!CollectionUtils.isEmpty(preloadUrls)) {
            logInfo("preloadImage, size=" + CollectionUtils.size(preloadUrls));
            for (String url : preloadUrls) {
                ImageLoadManager.getInstance().loadUrl(url);
            }
            preloadUrls.clear();
            ok = true;
        }
        return ok;
    }

    private static void logInfo(String msg) {
        Logger.debug("Pancake", msg);
    }

    private void saveCacheAsync() {
        long now = System.currentTimeMillis();
        List<Entity> feeds = new ArrayList<>();
        for (EntityWrapper feed : cache) {
            Entity entity = feed.getEntity();
            // Stamped on first save only, so the 24-hour age counts from when the entry was first
            // persisted.
            if (entity.requestTs == 0) {
                entity.requestTs = now;
            }
            feeds.add(feed.getEntity());
        }

        // The snapshot is built on the calling thread; only serialisation and the file write run
        // on the worker.
        WorkThreadPool.execute(() -> {
            try {
                String json = new Gson().toJson(feeds);
                FileUtils.writeStringToFile(json, StoragePaths.getFeedCacheFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Reading happens on the worker thread, and the loader is enabled right away.
     */
    private void initCache() {
        WorkThreadPool.execute(this::readCacheAsync);
        getLoader().setEnabled(true);
    }

    private void readCacheAsync() {
        String cache = FileUtils.readString(StoragePaths.getFeedCacheFile());
        List<Entity> feeds;
        try {
            // Parse failures leave feeds null, which yields an empty model list.
            feeds = new Gson().fromJson(cache, new TypeToken<List<Entity>>() { }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            feeds = null;
        }

        List<EntityWrapper> models = new ArrayList<>();
        if (!CollectionUtils.isEmpty(feeds)) {
            for (Entity feed : feeds) {
                if (isCacheFresh(feed)) {
                    models.add(new EntityWrapper(feed));
                }
            }
        }

        EntityWrapper banner = FeedCache.readCache();
        if (banner != null) {
            // Appended last; pollFirstReady finds it during the refresh that follows.
            models.add(banner);
        }

        // Logs the count before stale entries were filtered out.
        logInfo("load cache size = " + CollectionUtils.size(feeds));
        AppContext.postToMain(() -> showCachedFeeds(models));
    }

    private void showCachedFeeds(List<EntityWrapper> models) {
        if (!CollectionUtils.isEmpty(models)) {
            // Cached models go through the normal refresh path with a null head, then
            // checkDelayShow tops up the cache.
            onRefreshSucceeded(null, models);
            checkDelayShow();
        } else {
            // An empty or missing disk cache falls back to a network refresh.
            refresh(false, "history_empty");
        }
    }

    private boolean hasBannerHead() {
        return !CollectionUtils.isEmpty(items)
            && "UGC_FEED_BANNER".equals(items.get(0).getTemplateType());
    }

    private static boolean isCacheFresh(Entity feed) {
        //noinspection RedundantIfStatement
        if (feed == null || feed.requestTs == 0 || feed.requestTs + 24 * 3600 * 1000 <= System.currentTimeMillis()) {
            return false;
        }
        return true;
    }
}

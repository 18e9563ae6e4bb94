/*
 * Helpers for the single feed banner kept beside the UGC feed. They find and detach the first item
 * that carries banner detail, strip items with the banner template from a list, and persist one
 * banner entity as JSON in its own file. Writing and deleting run on WorkThreadPool, while reading
 * is synchronous and is called from the worker thread in UgcFeedPage.
 */
package com.calbenor.android.ui.ugc.feed2;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.thread.WorkThreadPool;

import java.util.Iterator;
import java.util.List;

class FeedCache {
    /**
     * Returns and removes the first element whose banner detail is non-null; the list is changed
     * in place, and the result is null for a null or empty list or when no element matches.
     */
    static EntityWrapper pollFirstReady(List<EntityWrapper> list) {
        EntityWrapper banner = null;
        if (!CollectionUtils.isEmpty(list)) {
            for (EntityWrapper existingBanner : list) {
                if (existingBanner.getBannerDetail() != null) {
                    banner = existingBanner;
                    break;
                }
            }
        }
        if (banner != null) {
            // Removal happens after the loop so the for-each iterator is not invalidated.
            list.remove(banner);
        }
        return banner;
    }

    static void removeBanners(List<EntityWrapper> list) {
        if (!CollectionUtils.isEmpty(list)) {
            for (Iterator<EntityWrapper> iterator = list.iterator(); iterator.hasNext(); ) {
                EntityWrapper next = iterator.next();
                // Matches by template type rather than banner detail, so banner cards are dropped
                // even if their detail is missing.
                if ("UGC_FEED_BANNER".equals(next.getTemplateType())) {
                    iterator.remove();
                }
            }
        }
    }

    static void writeCache(EntityWrapper banner) {
        WorkThreadPool.execute(() -> {
            try {
                // A null banner deletes the file, so a refresh without a banner also clears the
                // stored one.
                if (banner == null) {
                    FileUtils.deleteFile(StoragePaths.getFeedBannerCacheFile());
                } else {
                    String json = new Gson().toJson(banner.getEntity());
                    FileUtils.writeStringToFile(json, StoragePaths.getFeedBannerCacheFile());
                }
            } catch (Exception e) {
                // Failures are only printed; the caller is never told the cache was not written.
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns null when parsing throws or when Gson yields no entity; otherwise the entity is
     * wrapped fresh, with none of its former wrapper state.
     */
    static EntityWrapper readCache() {
        String cache = FileUtils.readString(StoragePaths.getFeedBannerCacheFile());
        Entity banner;
        try {
            banner = new Gson().fromJson(cache, new TypeToken<Entity>() {
            }.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            banner = null;
        }

        if (banner != null) {
            return new EntityWrapper(banner);
        } else {
            return null;
        }
    }
}

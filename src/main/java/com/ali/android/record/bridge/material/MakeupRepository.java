/*
 * Keeps app-wide in-memory caches of material lists (music, magic tabs and per-tab magic lists,
 * pasters, filters, makeup, feed) and backs them with JSON files. Callers ask through the get
 * methods: a cached list goes straight to the listener, otherwise a MaterialApi request runs and a
 * valid response is handed over, stored in the static field and written to disk through
 * HandlerScheduler. preload first posts loadCaches, which reads every file and applies each result
 * on the main thread only if that field is still empty. It then starts every fetch with a null
 * listener, so each one goes to the network.
 */
package com.ali.android.record.bridge.material;

import com.ali.android.record.bean.FilterBean;
import com.ali.android.record.bean.FilterResponse;
import com.ali.android.record.bean.MagicBean;
import com.ali.android.record.bean.MagicResponse;
import com.ali.android.record.bean.MagicTabBean;
import com.ali.android.record.bean.MagicTabResponse;
import com.ali.android.record.bean.MakeupBean;
import com.ali.android.record.bean.MakeupResponse;
import com.ali.android.record.bean.MusicResponse;
import com.ali.android.record.bean.PasterBean;
import com.ali.android.record.bean.PasterResponse;
import com.ali.android.record.utils.StoragePaths;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.FeedResponse;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.ObjectCopyUtils;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.thread.HandlerScheduler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * All state is static, so every caller shares one set of caches for the life of the process; there
 * is no instance to create or clear.
 */
public class MakeupRepository {

    /**
     * Magic lists keyed by the tab id string passed to getMagicList; stays null until the first
     * valid magic response or the disk load fills it.
     */
    private static HashMap<String, MagicResponse> magicCache;
    private static MagicTabResponse magicTabCache;
    private static PasterResponse pasterCache;
    /**
     * Holds only the response for tab -1, page 1; other pages and tabs are never stored.
     */
    private static MusicResponse musicCache;
    private static FilterResponse filterCache;
    private static MakeupResponse makeupCache;
    /**
     * Filled only by fetchFeed or the disk load; no get method refreshes it on demand.
     */
    private static FeedResponse feedCache;

    /**
     * Returns whatever feed is held right now, possibly null, and starts no request.
     */
    public static FeedResponse getFeed() {
        return feedCache;
    }

    /**
     * Disk loading is only posted here, so the fetches below usually start before any file result
     * is applied; the null listeners force a network request even when a cache is present. The
     * music arguments (-1, 1) are the one query whose result is cached.
     */
    public static void preload() {
        loadCaches();
        getFilters(null);
        getTabs(null);
        getPasters(null);
        getMusic(-1, 1, 20, null);
        fetchFeed();
        getMakeup(null);
    }

    public static void getTabs(final TabListCallback listener) {
        // The cache is used only when there is a listener to give it to; with a null listener the
        // call always refreshes from the network.
        boolean isCache = magicTabCache != null && listener != null;
        if (isCache) {
            listener.onSuccess(magicTabCache.tab);
        } else {
            MaterialApi.fetchMagicTabs(new ResponseCallback<MagicTabResponse>() {
                @Override
                public void onSuccess(MagicTabResponse response) {
                    // A response counts as valid only when it is non-null, has status 0 and has a
                    // non-empty list; anything else goes to onError and leaves the existing cache
                    // untouched.
                    if (response != null && response.status == 0 && !CollectionUtils.isEmpty(response.tab)) {
                        if (listener != null) {
                            listener.onSuccess(response.tab);
                        }
                        magicTabCache = response;
                        // preload the magic list of the first tab
                        getMagicList(response.tab.get(0).id, null);
                        // Tab data is stored in file slot 6, the number loadCaches reads it back
                        // from.
                        saveCache(6, magicTabCache);
                    } else {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
        }
    }

    public static void getMagicList(String tabId, final MagicListCallback listener) {
        boolean isCache = magicCache != null && listener != null;
        if (isCache) {
            // A missing entry for this tab falls through to the network request below instead of
            // reporting an error.
            MagicResponse magicResponse = magicCache.get(tabId);
            if (magicResponse != null) {
                listener.onSuccess(magicResponse.data);
                return;
            }
        }

        MaterialApi.fetchMagicList(tabId, new ResponseCallback<MagicResponse>() {
            @Override
            public void onSuccess(MagicResponse response) {
                if (response != null && response.status == 0 && !CollectionUtils.isEmpty(response.data)) {
                    if (listener != null) {
                        listener.onSuccess(response.data);
                    }
                    // Created lazily; if this happens before the disk load is applied, the map
                    // read from disk is dropped because loadCaches only fills a null field.
                    if (magicCache == null) {
                        magicCache = new HashMap<>();
                    }
                    magicCache.put(tabId, response);
                    // The whole map, all tabs, is rewritten to its own file on each successful
                    // fetch.
                    saveMagicCache(magicCache);
                } else {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    public static void getPasters(final PasterLoadCallback listener) {
        // Same rule as getTabs: a null listener bypasses the cache and forces a fetch.
        boolean isCache = pasterCache != null && listener != null;
        if (isCache) {
            listener.onSuccess(pasterCache.data);
        } else {
            MaterialApi.fetchPasters(new ResponseCallback<PasterResponse>() {
                @Override
                public void onSuccess(PasterResponse response) {
                    if (response != null && response.status == 0 && !CollectionUtils.isEmpty(response.data)) {
                        if (listener != null) {
                            listener.onSuccess(response.data);
                        }
                        pasterCache = response;
                        saveCache(2, pasterCache);
                    } else {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
        }
    }

    public static void getMusic(int tabId, int page, int pageSize, ResponseCallback<MusicResponse> callback) {
        // only the first page of the default tab is cached
        boolean useCache = tabId == -1 && page == 1;
        if (useCache) {
            // With a null callback the cached copy is not returned and a fresh request runs; its
            // result still replaces musicCache.
            if (musicCache != null && callback != null) {
                // The caller gets a deep copy, so changes it makes to the response cannot alter
                // the cached instance.
                callback.onSuccess(ObjectCopyUtils.deepCopy(musicCache));
            } else {
                fetchMusic(tabId, page, pageSize, callback);
            }
        } else {
            fetchMusic(tabId, page, pageSize, callback);
        }
    }

    private static void fetchMusic(final int tabId, final int page, final int pageSize, final ResponseCallback<MusicResponse> callback) {
        // Tab -1 selects the request without a tab id; any other value is sent as the tab.
        if (tabId == -1) {
            MaterialApi.fetchMusicList(page, pageSize, new ResponseCallback<MusicResponse>() {
                @Override
                public void onSuccess(MusicResponse response) {
                    MakeupRepository.handleMusicResponse(tabId, page, response, callback);
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
        } else {
            MaterialApi.fetchMusicByTab(tabId, page, pageSize, new ResponseCallback<MusicResponse>() {
                @Override
                public void onSuccess(MusicResponse response) {
                    handleMusicResponse(tabId, page, response, callback);
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
        }
    }

    private static void handleMusicResponse(int tabId, int page, MusicResponse musicResponse, ResponseCallback<MusicResponse> callback) {
        // Unlike the other lists, an empty music list still counts as success and, for tab -1 page
        // 1, replaces the cache.
        if (musicResponse != null && musicResponse.status == 0) {
            boolean useCache = tabId == -1 && page == 1;
            if (useCache) {
                musicCache = musicResponse;
                saveCache(0, musicCache);
                if (callback != null) {
                    // The cache keeps the original object while the caller receives a copy; pages
                    // outside the cached query are passed through uncopied.
                    callback.onSuccess(ObjectCopyUtils.deepCopy(musicResponse));
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(musicResponse);
                }
            }
        } else {
            if (callback != null) {
                // A bad status or null response is reported as onSuccess(null); onError is reached
                // only from the request's own onError.
                callback.onSuccess(null);
            }
        }
    }

    private static void fetchFeed() {
        MaterialApi.fetchFeed(new ResponseCallback<FeedResponse>() {
            @Override
            public void onSuccess(FeedResponse response) {
                // With no listener, an invalid feed response is silently ignored and the previous
                // feedCache is kept.
                if (response != null && response.status == 0 && !CollectionUtils.isEmpty(response.entities)) {
                    feedCache = response;
                    saveCache(3, feedCache);
                }
            }
        });
    }

    public static void getFilters(final FilterListCallback listener) {
        // A null listener forces a network refresh; the result goes to file slot 4.
        boolean isCache = filterCache != null && listener != null;
        if (isCache) {
            listener.onSuccess(filterCache.data);
        } else {
            MaterialApi.fetchFilters(new ResponseCallback<FilterResponse>() {
                @Override
                public void onSuccess(FilterResponse response) {
                    if (response != null && response.status == 0 && !CollectionUtils.isEmpty(response.data)) {
                        if (listener != null) {
                            listener.onSuccess(response.data);
                        }
                        filterCache = response;
                        saveCache(4, filterCache);
                    } else {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
        }
    }

    public static void getMakeup(final MakeupListener listener) {
        // Same cache and validation pattern as getFilters, stored in file slot 5.
        boolean isCache = makeupCache != null && listener != null;
        if (isCache) {
            listener.onSuccess(makeupCache.data);
        } else {
            MaterialApi.fetchMakeup(new ResponseCallback<MakeupResponse>() {
                @Override
                public void onSuccess(MakeupResponse response) {
                    if (response != null && response.status == 0 && !CollectionUtils.isEmpty(response.data)) {
                        if (listener != null) {
                            listener.onSuccess(response.data);
                        }
                        makeupCache = response;
                        saveCache(5, makeupCache);
                    } else {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
        }
    }

    public interface FilterListCallback {
        void onSuccess(List<FilterBean> list);

        void onError();
    }

    public interface PasterLoadCallback {
        void onSuccess(List<PasterBean> list);

        void onError();
    }

    public interface TabListCallback {
        void onSuccess(List<MagicTabBean> list);

        void onError();
    }

    public interface MagicListCallback {
        void onSuccess(List<MagicBean> list);

        void onError();
    }

    public interface MakeupListener {
        void onSuccess(List<MakeupBean> list);

        void onError();
    }

    /**
     * The name is the overlay directory followed directly by the file name, with no separator
     * added; for type 4 the result is the directory string plus "material_list_4.cache".
     */
    private static String cacheFileName(int type) {
        String overlayDir = StoragePaths.getOverlayDir();
        return overlayDir + "material_list_" + type + ".cache";
    }

    private static void saveCache(final int type, final Object object) {
        // Serialization and the write happen later on the HandlerScheduler thread, so the object
        // is turned to JSON as it is when the runnable runs; any write error is printed and
        // dropped.
        HandlerScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String cache = cacheFileName(type);
                try {
                    FileUtils.writeStringToFile(new Gson().toJson(object), cache);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static <T> T loadCache(int type, Class<T> clazz) {
        String cache = cacheFileName(type);
        String fileCache = FileUtils.readString(cache);
        T fileObj = null;
        try {
            // Malformed JSON returns null, and loadCaches then leaves the field empty.
            fileObj = new Gson().fromJson(fileCache, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return fileObj;
    }

    private static void saveMagicCache(final HashMap<String, MagicResponse> magicResponseHashMap) {
        HandlerScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String overlayDir = StoragePaths.getOverlayDir();
                // A fixed name outside the numeric slots, so the map file cannot clash with a
                // cacheFileName slot.
                String cache = overlayDir + "material_list_magic.cache";
                try {
                    // The same Gson settings are used by loadMagicCache, keeping the written
                    // format readable on load.
                    FileUtils.writeStringToFile(new GsonBuilder().enableComplexMapKeySerialization().create().toJson(magicResponseHashMap), cache);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static HashMap<String, MagicResponse> loadMagicCache() {
        String cacheDir = StoragePaths.getOverlayDir();
        String cacheFile = cacheDir + "material_list_magic.cache";
        String fileCache = FileUtils.readString(cacheFile);
        HashMap<String, MagicResponse> hashMap = null;
        try {
            // A TypeToken keeps the generic map type, so Gson builds MagicResponse values rather
            // than untyped maps.
            Type typeOfHashMap = new TypeToken<HashMap<String, MagicResponse>>() {  //生成hashMap的类型
            }.getType();
            hashMap = new GsonBuilder().enableComplexMapKeySerialization().create().fromJson(fileCache, typeOfHashMap);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    private static void loadCaches() {
        // File reads run in one posted task in slot order 0, 6, magic, 2, 3, 4, 5; each result is
        // handed to the main thread separately.
        HandlerScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final MusicResponse musicResponse = loadCache(0, MusicResponse.class);
                // Assigned only if still null, so a response that a fetch already stored is not
                // overwritten by older file data.
                AppContext.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (musicCache == null) {
                            musicCache = musicResponse;
                        }
                    }
                });
                final MagicTabResponse magicTabObj = loadCache(6, MagicTabResponse.class);
                AppContext.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (magicTabCache == null) {
                            magicTabCache = magicTabObj;
                        }
                    }
                });
                final HashMap<String, MagicResponse> fileObj = loadMagicCache();
                AppContext.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (magicCache == null) {
                            magicCache = fileObj;
                        }
                    }
                });

                final PasterResponse pasterObj = loadCache(2, PasterResponse.class);
                AppContext.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (pasterCache == null) {
                            pasterCache = pasterObj;
                        }
                    }
                });
                final FeedResponse feedObj = loadCache(3, FeedResponse.class);
                AppContext.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (feedCache == null) {
                            feedCache = feedObj;
                        }
                    }
                });
                final FilterResponse filterObj = loadCache(4, FilterResponse.class);
                AppContext.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (filterCache == null) {
                            filterCache = filterObj;
                        }
                    }
                });
                final MakeupResponse makeupObj = loadCache(5, MakeupResponse.class);
                AppContext.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (makeupCache == null) {
                            makeupCache = makeupObj;
                        }
                    }
                });
            }
        });

    }
}

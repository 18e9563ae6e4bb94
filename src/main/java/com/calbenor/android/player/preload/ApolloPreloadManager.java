/*
 * Runs MediaPreload on one URL at a time, taken from a short wait list. enqueue and retainOnly
 * change the list and then call preloadNext. preloadNext first drops a preload that has run 15
 * seconds or more, then starts the oldest waiting URL if nothing is running. A statistic upload
 * from MediaPreload ends the current preload through AppContext.postToMain and starts the next
 * one. The 15-second limit is checked only when preloadNext runs; no timer enforces it.
 */
package com.calbenor.android.player.preload;

import android.os.SystemClock;
import android.text.TextUtils;

import com.UCMobile.Apollo.MediaPreload;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApolloPreloadManager implements PreloadQueue {

    // 等待队列的最大长度
    private static final int MAX_QUEUE_SIZE = 4;
    // 单个视频预加载的最长时间
    private static final long MAX_PRELOAD_DURATION_MS = 15000L;

    /**
     * 等待预加载的视频列表，超出上限时丢弃最早加入的
     */
    private List<String> pendingUrls = new ArrayList<>();
    /**
     * 当前正在预加载的视频url
     */
    private String currentUrl = null;
    /**
     * 当前预加载的时间起点
     */
    private long startTimeMs = 0L;

    private static ApolloPreloadManager instance;

    private ApolloPreloadManager() {
        MediaPreload.SetStatisticUploadListener(next -> {
            // Any statistic upload clears the current URL, whichever preload it belongs to, and
            // moves on to the next waiting URL.
            AppContext.postToMain(() -> {
                Logger.debug("ApolloPreloadManagerV2", "preload video: " + currentUrl + " " + next.toString());
                currentUrl = null;
                startTimeMs = 0L;
                preloadNext();
            });
            return false;
        });
        String apolloPreloadString = OnlineConfig.getApolloPreload();
        if (!TextUtils.isEmpty(apolloPreloadString)) {
            MediaPreload.SetOption("apollo_str", apolloPreloadString);
        }
    }

    @Override
    public boolean enqueue(String url) {
        // Trimming before the add keeps at most four waiting: with four waiting, a fifth enqueue
        // drops the oldest to leave three, then adds. URLs are not deduplicated, so the same one
        // may wait twice.
        trimQueue();
        pendingUrls.add(url);
        preloadNext();
        return true;
    }

    private void trimQueue() {
        while (pendingUrls.size() >= MAX_QUEUE_SIZE) {
            pendingUrls.remove(0);
        }
    }

    private void preloadNext() {
        expireCurrent();
        if (CollectionUtils.isEmpty(currentUrl) && !CollectionUtils.isEmpty(pendingUrls)) {
            currentUrl = pendingUrls.remove(0);
            startTimeMs = SystemClock.elapsedRealtime();
            MediaPreload.Add(currentUrl, currentUrl, null, (s, i, i1) -> {
                // no use
            });
        }
    }

    @Override
    public void retainOnly(List<String> urls) {
        // A running preload missing from urls is removed from MediaPreload at once; waiting URLs
        // missing from urls are simply dropped.
        if (!CollectionUtils.isEmpty(currentUrl)) {
            if (CollectionUtils.findFirstEqual(currentUrl, urls) == null) {
                MediaPreload.Remove(currentUrl);
                currentUrl = null;
                startTimeMs = 0L;
            }
        }

        for (Iterator<String> it = pendingUrls.iterator(); it.hasNext(); ) {
            if (CollectionUtils.findFirstEqual(it.next(), urls) == null) {
                it.remove();
            }
        }

        preloadNext();
    }

    private void expireCurrent() {
        if (!CollectionUtils.isEmpty(currentUrl)
                && (SystemClock.elapsedRealtime() - startTimeMs) >= MAX_PRELOAD_DURATION_MS) {
            MediaPreload.Remove(currentUrl);
            currentUrl = null;
            startTimeMs = 0L;
        }
    }

    /**
     * Creates the single instance on first call; its constructor registers the MediaPreload
     * listener and applies the online-config option once.
     */
    public static ApolloPreloadManager getInstance() {
        if (instance == null) {
            synchronized (ApolloPreloadManager.class) {
                if (instance == null) {
                    instance = new ApolloPreloadManager();
                }
            }
        }
        return instance;
    }
}

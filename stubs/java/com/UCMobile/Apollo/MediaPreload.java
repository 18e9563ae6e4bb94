// Stand-in for the Apollo player SDK's preloader (not served by any registry): the platform player keeps no shared cache, so an added url is reported finished without fetching.
package com.UCMobile.Apollo;

import java.util.HashMap;
import java.util.Map;

public final class MediaPreload {
    public interface IStatisticUploadListener {
        boolean onUpload(HashMap<String, String> statistics);
    }

    public interface IPreloadListener {
        void onInfo(String url, int what, int extra);
    }

    private static IStatisticUploadListener statisticListener;

    private MediaPreload() {
    }

    public static void SetStatisticUploadListener(IStatisticUploadListener listener) {
        statisticListener = listener;
    }

    public static void SetOption(String key, String value) {
    }

    public static void Add(String url, String key, Map<String, String> headers, IPreloadListener listener) {
        if (statisticListener != null) {
            HashMap<String, String> statistics = new HashMap<>();
            statistics.put("url", url);
            statistics.put("preloaded_bytes", "0");
            statisticListener.onUpload(statistics);
        }
    }

    public static void Remove(String url) {
    }
}

/*
 * Produces video thumbnails page by page, serving cached pages first and extracting the rest with
 * a FrameExtractor. Thumbnails are kept as byte arrays in a process-wide LruCache keyed by file
 * name, size, count and page index. loadThumbs reports cached pages to the callback synchronously,
 * then starts an extractor whose frames are encoded, cached and delivered on the main thread. It
 * returns null when every page was cached.
 */
package com.ali.android.record.nier.component;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.Pair;

import com.garbeto.media.facade.frame.FrameExtractListener;
import com.garbeto.media.facade.frame.FrameExtractor;
import com.garbeto.media.facade.frame.FrameExtractorFactory;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.BitmapUtils;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

public class ThumbLoader {
    private static final String TAG = ThumbLoader.class.getSimpleName();

    /**
     * The limit 5 << 20 is 5,242,880, counted in bytes because sizeOf weighs each entry by its
     * data length; entries without data weigh 0.
     */
    private static LruCache<String, Thumbnail> thumbCache = new LruCache<String, Thumbnail>(5 << 20) {
        protected int sizeOf(String key, Thumbnail value) {
            return weigh(key, value);
        }

        protected int weigh(String key, Thumbnail value) {
            if (value == null || value.data == null) {
                return 0;
            }
            return value.data.length;
        }
    };

    public static FrameExtractor loadThumbs(Param param, ThumbCallback callback) {
        String cacheKey = makeCacheKey(param);
        int lastPage = 0;
        // Stops at the first missing page, and lastPage holds the last cached index, so with pages
        // 0 and 1 cached and page 2 missing the range built below is (1, count - 1).
        for (int i = 0; i < param.count; i++) {
            String key = makePageKey(cacheKey, i);
            Thumbnail thumb = thumbCache.get(key);
            if (thumb == null) {
                break;
            } else {
                if (callback != null) {
                    callback.onThumb(i, thumb);
                }
            }

            if (i + 1 == param.count) {
                return null;
            } else {
                lastPage = i;
            }
        }
        FrameExtractor videoThumbExtractor = FrameExtractorFactory.create(param.videoPath);
        videoThumbExtractor.setCount(param.count);
        // The derived range is written back into param, so reusing the same Param keeps this range
        // instead of recomputing it.
        if (CollectionUtils.isEmpty(param.rang)){
            param.rang = new ArrayList<>();
            param.rang.add(Pair.create(lastPage,param.count - 1));
        }
        videoThumbExtractor.setRange(param.rang);
        videoThumbExtractor.setSize(param.width, param.height);
        videoThumbExtractor.setListener(new FrameExtractListener() {
            @Override
            public void onFrame(final Bitmap bitmap, long timeStamp, final int index) {
                final Thumbnail thumb = new Thumbnail();
                // The bitmap is recycled once encoded, so only the bytes remain; frames that
                // encode to nothing are neither cached nor reported.
                thumb.data = BitmapUtils.toBytes(bitmap);
                BitmapUtils.recycle(new Bitmap[]{bitmap});

                if (!CollectionUtils.isEmpty(thumb.data)) {
                    // The cache write and the callback both run on the main thread.
                    AppContext.postToMain(() -> {
                        String key = makePageKey(cacheKey, index);
                        thumbCache.put(key, thumb);
                        if (callback != null) {
                            callback.onThumb(index, thumb);
                        }
                    });
                }
            }

            @Override
            public void onFail() {
                Logger.error(TAG, "fetch video thumbnail failed. " + param.videoPath);
            }
        });
        videoThumbExtractor.start();
        return videoThumbExtractor;
    }

    /**
     * Keys use only the file name, so same-named videos in different folders with equal width,
     * height and count share entries.
     */
    private static String makeCacheKey(Param param) {
        return FileUtils.getFileName(param.videoPath)
                + "_w_" + param.width
                + "_h_" + param.height
                + "_c_" + param.count;
    }

    private static String makePageKey(String baseKey, int page) {
        return baseKey + "_p_" + page;
    }

    @Builder
    @Getter
    public static class Param {
        private String videoPath;
        private int width;
        private int height;
        private int count;
        @Setter
        private List<Pair<Integer,Integer>> rang;
    }

    public static class Thumbnail {
        public byte[] data;
    }

    public interface ThumbCallback {
        void onThumb(int index, Thumbnail thumb);
    }
}

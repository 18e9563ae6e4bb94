/*
 * Reads each video's duration in chunks of 20 on a background thread and posts every chunk, with
 * its start offset, to the main thread in order.
 */
package com.ali.android.record.controller.capture.album;

import com.ali.android.record.bean.LocalMedia;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class MediaDurationLoader {

    private static final int CHUNK_NUM = 20;

    private Executor executor;
    private List<LocalMedia> media;

    MediaDurationLoader(List<LocalMedia> media) {
        this.media = media;
        this.executor = Executors.newCachedThreadPool();
    }

    void loadDurations(ChunkListener l) {
        if (CollectionUtils.isEmpty(media)) {
            // With no videos, the end signal is sent at once on the calling thread.
            l.onChunkLoaded(-1, null);
            return;
        }

        executor.execute(() -> {
            int mediaCount = media.size();
            // 45 videos give 3 chunks. Exactly 20 give 2, the second running from 20 to 20 and so
            // posting an empty chunk with start 20.
            int chunkCount = mediaCount > CHUNK_NUM && mediaCount % CHUNK_NUM == 0 ?
                    (mediaCount / CHUNK_NUM) :
                    (mediaCount / CHUNK_NUM + 1);

            for (int i = 0; i < chunkCount; ++i) {
                int from = i * CHUNK_NUM;
                int to = from + CHUNK_NUM > mediaCount ?
                        mediaCount :
                        from + CHUNK_NUM;
                // The chunk is a view of the source list, so durations are written onto the same
                // objects the listener already holds.
                List<LocalMedia> videos = media.subList(from, to);

                fillDurations(videos);

                AppContext.postToMain(() -> l.onChunkLoaded(from, videos));
            }
        });
    }

    private void fillDurations(List<LocalMedia> videos) {
        for (LocalMedia media : videos) {
            media.setDuration(new MediaInfo(media.getPath(), false).getDurationMs());
        }
    }

    public interface ChunkListener {
        void onChunkLoaded(int start, List<LocalMedia> chunk);
    }
}

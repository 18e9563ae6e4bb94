/*
 * Static helpers for the guide. One helper fetches the guide list over HTTP; the other four start
 * file downloads and report readiness through a one-method callback. A download helper returns at
 * once if its callback is null. Otherwise it queues a DownloadRequest on the shared
 * DownloadManager and registers a listener that calls onReady only when a success event carries
 * the same URL. The magic and music helpers first check for the target file and report ready
 * without queuing when it exists. Callbacks are held weakly, so a callback with no other strong
 * reference may be collected and never called.
 */
package com.calbenor.android.ui.mainframe.guide.helper;

import com.ali.android.record.bean.MagicBean;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.android.ui.mainframe.guide.model.GuideResponse;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.basefragment.model.detail.MusicBean;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.FileUtils;

import java.lang.ref.WeakReference;

public class GuideDownloadHelper {

    // ==================== Callback Interfaces ====================

    public interface ResourceCallback {
        /**
         * All four callback interfaces have the same single onReady method; the type only shows
         * which helper the callback belongs to.
         */
        void onReady();
    }

    public interface ResourceReadyCallback {
        void onReady();
    }

    public interface MagicDownloadCallback {
        void onReady();
    }

    public interface MusicDownloadCallback {
        void onReady();
    }

    // ==================== Network ====================

    public static void fetchGuideList(ResponseCallback<GuideResponse> callback) {
        // Sends the single fixed parameter vn=id; the result reaches callback asynchronously,
        // parsed as a GuideResponse.
        RequestParams params = new RequestParams();
        params.putParam("vn", "id");

        String url = UrlConfig.buildUrl("/gateway/material/v2/attractList");
        HttpClient.requestCommonAsync(url, params, callback);
    }

    // ==================== Resource Download ====================

    public static void loadResource(String resourceUrl, String targetPath,
            ResourceReadyCallback callback) {
        // With a null callback nothing is downloaded at all, not just left unreported.
        if (callback == null) {
            return;
        }
        final String url = resourceUrl;
        // The weak reference does not keep the caller's callback alive; once it is collected, a
        // later success is skipped.
        final WeakReference<ResourceReadyCallback> ref = new WeakReference<ResourceReadyCallback>(callback);

        // No md5 is set here, unlike the magic and music downloads.
        DownloadRequest request = new DownloadRequest();
        request.url = resourceUrl;
        request.filePath = targetPath;

        DownloadManager.getInstance().enqueue(request);
        // The listener goes on the shared manager and sees events for every download. The URL
        // check narrows it to this request. Only onSuccess signals ready. Failure, error and the
        // other states are ignored.
        DownloadManager.getInstance().addListener(new DownloadStateListener() {
            @Override
            public void onPending(DownloadInfo info) {
            }

            @Override
            public void onStart(DownloadInfo info) {
            }

            @Override
            public void onProgress(DownloadInfo info) {
            }

            @Override
            public void onSuccess(DownloadInfo info) {
                if (url.equals(info.request.url) && ref.get() != null) {
                    ref.get().onReady();
                }
            }

            @Override
            public void onCancel(DownloadInfo info) {
            }

            @Override
            public void onFailure(DownloadInfo info) {
            }

            @Override
            public void onError(DownloadInfo info) {
            }
        });
    }

    /**
     * Behaves like loadResource; only the callback type differs.
     */
    public static void loadResourceWithCallback(String resourceUrl, String targetPath,
            ResourceCallback callback) {
        if (callback == null) {
            return;
        }
        final String url = resourceUrl;
        final WeakReference<ResourceCallback> ref = new WeakReference<ResourceCallback>(callback);

        DownloadRequest request = new DownloadRequest();
        request.url = resourceUrl;
        request.filePath = targetPath;

        DownloadManager.getInstance().enqueue(request);
        // Same URL-filtered, success-only listener as in loadResource.
        DownloadManager.getInstance().addListener(new DownloadStateListener() {
            @Override
            public void onPending(DownloadInfo info) {
            }

            @Override
            public void onStart(DownloadInfo info) {
            }

            @Override
            public void onProgress(DownloadInfo info) {
            }

            @Override
            public void onSuccess(DownloadInfo info) {
                if (url.equals(info.request.url) && ref.get() != null) {
                    ref.get().onReady();
                }
            }

            @Override
            public void onCancel(DownloadInfo info) {
            }

            @Override
            public void onFailure(DownloadInfo info) {
            }

            @Override
            public void onError(DownloadInfo info) {
            }
        });
    }

    // ==================== Magic Download ====================

    public static void downloadMagic(MagicBean magic,
            MagicDownloadCallback callback) {
        if (callback == null) {
            return;
        }
        final WeakReference<MagicDownloadCallback> ref =
                new WeakReference<MagicDownloadCallback>(callback);
        final MagicBean data = magic;

        // The file is named by md5: md5 abc gives the overlay dir followed by abc.zip, so two
        // magics with the same md5 share one file.
        String targetPath = StoragePaths.getOverlayDir() + data.md5 + ".zip";

        // An existing file counts as ready as it stands, and onReady runs on the calling thread
        // before this method returns.
        if (FileUtils.isFileExists(targetPath)) {
            if (ref.get() != null) {
                ref.get().onReady();
            }
            return;
        }

        DownloadRequest request = new DownloadRequest();
        request.url = data.zip;
        // The md5 travels with the request; matching in onSuccess below still uses only data.zip.
        request.md5 = data.md5;
        request.filePath = targetPath;

        DownloadManager.getInstance().enqueue(request);
        DownloadManager.getInstance().addListener(new DownloadStateListener() {
            @Override
            public void onPending(DownloadInfo info) {
            }

            @Override
            public void onStart(DownloadInfo info) {
            }

            @Override
            public void onProgress(DownloadInfo info) {
            }

            @Override
            public void onSuccess(DownloadInfo info) {
                // Compares against data.zip, the URL that was queued.
                if (data.zip.equals(info.request.url) && ref.get() != null) {
                    ref.get().onReady();
                }
            }

            @Override
            public void onCancel(DownloadInfo info) {
            }

            @Override
            public void onFailure(DownloadInfo info) {
            }

            @Override
            public void onError(DownloadInfo info) {
            }
        });
    }

    // ==================== Music Download ====================

    public static void downloadMusic(final MusicBean music, MusicDownloadCallback callback) {
        if (callback == null) {
            return;
        }
        final WeakReference<MusicDownloadCallback> ref =
                new WeakReference<MusicDownloadCallback>(callback);

        // Music is stored under its md5 with no extension, unlike the .zip names used for magic.
        String targetPath = StoragePaths.getMusicDir() + music.md5;

        // Same shortcut as downloadMagic: an existing file reports ready at once without queuing.
        if (FileUtils.isFileExists(targetPath)) {
            if (ref.get() != null) {
                ref.get().onReady();
            }
            return;
        }

        DownloadRequest request = new DownloadRequest();
        request.url = music.url;
        request.md5 = music.md5;
        request.filePath = targetPath;

        DownloadManager.getInstance().enqueue(request);
        DownloadManager.getInstance().addListener(new DownloadStateListener() {
            @Override
            public void onPending(DownloadInfo info) {
            }

            @Override
            public void onStart(DownloadInfo info) {
            }

            @Override
            public void onProgress(DownloadInfo info) {
            }

            @Override
            public void onSuccess(DownloadInfo info) {
                // A success for another URL, or one after the callback was collected, is ignored.
                if (music.url.equals(info.request.url) && ref.get() != null) {
                    ref.get().onReady();
                }
            }

            @Override
            public void onCancel(DownloadInfo info) {
            }

            @Override
            public void onFailure(DownloadInfo info) {
            }

            @Override
            public void onError(DownloadInfo info) {
            }
        });
    }
}

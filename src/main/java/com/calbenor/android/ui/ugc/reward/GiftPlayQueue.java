/*
 * Fetches the gift list and downloads each gift's animation package to the local cache, one gift
 * at a time, skipping any gift whose directory already exists. One shared instance is reached
 * through getInstance. playFrom walks the list by recursing from download callbacks. playGift
 * relays events from the shared download manager for one gift by matching its URL, and unpacks and
 * deletes the zip before reporting success.
 */
package com.calbenor.android.ui.ugc.reward;

import android.text.TextUtils;

import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.ui.ugc.reward.util.RewardCache;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.android.ui.ugc.reward.bean.GiftResponse;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;

import java.io.File;
import java.util.List;

import okhttp3.Response;

public class GiftPlayQueue {

    private static GiftPlayQueue instance = null;
    /**
     * Double-checked locking creates the instance lazily. The second null check stops two threads
     * that both passed the first check from each creating one.
     */
    public static GiftPlayQueue getInstance() {
        if (instance == null) {
            synchronized(GiftPlayQueue.class) {
                if (instance == null) {
                    instance = new GiftPlayQueue();
                }
            }
        }
        return instance;
    }

    private GiftPlayQueue(){}

    public void loadGifts(){
       // Only a non-empty data list starts the downloads, from inside interceptResponse.
       GatewayApi.getGiftList(new ResponseCallback<GiftResponse>() {
           @Override
           protected boolean interceptResponse(GiftResponse response, Response rawResponse) {
               List<Gift> models = response.getData();
               if (!CollectionUtils.isEmpty(models)) {
                   playGifts(models);
               }
               return false;
           }

           @Override
           public void onError(Throwable e) {
               super.onError(e);
           }
       });
    }

    // downloads the gifts one after another
    public void playGifts(List<Gift> list){
        // Starting at index 0 walks the list in order, e.g. three gifts download as 0, 1, 2, and
        // each waits for the previous one to succeed or fail.
        playFrom(list, 0);
    }

    /**
     * Recursion moves on only from onSuccess or onFailure. An index past the end stops the chain,
     * and an onError leaves the remaining gifts unattempted.
     */
    private void playFrom(final List<Gift> list, final int index){
        // With an empty list this check fails at once, so nothing is downloaded.
        if (index < list.size()) {
            playGift(list.get(index), new DownloadStateListener() {
                @Override
                public void onSuccess(DownloadInfo model) {
                    playFrom(list, index + 1);
                }

                @Override
                public void onFailure(DownloadInfo model) {
                    playFrom(list, index + 1);
                }

                @Override
                public void onPending(DownloadInfo model) {
                }

                @Override
                public void onStart(DownloadInfo model) {
                }

                @Override
                public void onProgress(DownloadInfo model) {
                }

                @Override
                public void onCancel(DownloadInfo model) {
                }

                @Override
                public void onError(DownloadInfo model) {
                }
            });
        }
    }

    // download a specific gift
    void playGift(final Gift gift, final DownloadStateListener listener){
        // A gift counts as downloaded when its cache directory exists, and then no request is
        // made.
        boolean hasDownloaded = isDownloaded(gift);
        if (hasDownloaded) {
            listener.onSuccess(null); // already on disk, so there is no download info to pass
        } else {
            // The download is saved to the gift's zip path, which the success handler below
            // unpacks and deletes.
            DownloadRequest request = new DownloadRequest();
            request.url = gift.getGiftItemUrl();
            request.filePath = RewardCache.getGiftZipPath(gift);
            DownloadManager.getInstance().enqueue(request);
            // The listener is added to the shared download manager, so it hears events for every
            // download and relays only those whose URL matches this gift.
            DownloadManager.getInstance().addListener(new DownloadStateListener() {
                @Override
                public void onPending(DownloadInfo model) {
                }

                @Override
                public void onStart(DownloadInfo model) {
                    if (matchesGift(gift, model)) {
                        listener.onStart(model);
                    }
                }

                @Override
                public void onProgress(DownloadInfo model) {
                    if (matchesGift(gift, model)) {
                        listener.onProgress(model);
                    }
                }

                @Override
                public void onSuccess(DownloadInfo model) {
                    // onSuccess is the point where the package is unpacked. Unzip runs before the
                    // zip is deleted, and the caller is told only after both, so it never sees a
                    // half-unpacked gift. onFailure only forwards.
                    if (matchesGift(gift, model)) {
                            String zipPath = RewardCache.getGiftZipPath(gift);
                        FileUtils.unzip(zipPath, RewardCache.getGiftUpdateDir(gift));
                        FileUtils.deleteFile(zipPath);
                        listener.onSuccess(model);
                    }
                }

                @Override
                public void onFailure(DownloadInfo model) {
                    if (matchesGift(gift, model)) {
                        listener.onFailure(model);
                    }
                }

                @Override
                public void onCancel(DownloadInfo model) {
                }

                @Override
                public void onError(DownloadInfo model) {
                }
            });
        }
    }

    /**
     * A null gift or an empty item URL never matches; otherwise the gift's URL must equal the
     * download's request URL.
     */
    private boolean matchesGift(Gift gift, DownloadInfo model){
        return gift != null
                && !TextUtils.isEmpty(gift.getGiftItemUrl())
                && gift.getGiftItemUrl().equals(model.request.url);
    }

    /**
     * Only the directory's existence is tested; its contents are not checked.
     */
    public boolean isDownloaded(Gift gift){
        File giftFolder = new File(RewardCache.getGiftDir(gift));
        return giftFolder.exists();
    }
}

/*
 * Downloads a paster's zip through the shared DownloadManager and unzips it into a folder named by
 * the paster's md5 under the overlay directory. It then records the first extracted entry as the
 * paster's localPath. Results arrive through a listener registered on the manager, and each
 * callback checks the url so only this paster's download is handled. UI changes are posted to the
 * main thread through a Handler and reach the cell through a weak reference. The ready listener
 * then gets the paster id.
 */
package com.ali.android.record.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.bean.PasterInfo;
import com.ali.android.record.ui.widget.PasterBoard.PasterViewHolder;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ToastUtils;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class PasterDownloader {

    private String unzipDir;
    private String zipPath;
    private Handler handler;
    private Context context;
    private PasterInfo pasterInfo;
    /**
     * Held weakly so a pending download does not keep the cell alive; once the reference is
     * cleared, UI updates are skipped.
     */
    private Reference<PasterViewHolder> panelRef;
    private OnPasterReadyListener listener;

    public PasterDownloader(Context context, PasterInfo pasterInfo,
                            PasterViewHolder panel) {
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.pasterInfo = pasterInfo;
        panelRef = new WeakReference<>(panel);
        // Both paths come from the md5: md5 "abc" gives the folder overlay/abc/ and the archive
        // overlay/abc.zip.
        unzipDir = StoragePaths.getOverlayDir() + pasterInfo.pasterBean.md5 + File.separator;
        zipPath = StoragePaths.getOverlayDir() + pasterInfo.pasterBean.md5 + ".zip";
    }

    public void download() {
        DownloadRequest request = new DownloadRequest();
        request.url = pasterInfo.pasterBean.url;
        request.md5 = pasterInfo.pasterBean.md5;
        request.filePath = zipPath;
        DownloadManager.getInstance().enqueue(request);
        // Each call to download adds a separate listener to the shared manager, after enqueuing
        // the request.
        DownloadManager.getInstance().addListener(new DownloadStateListener() {
            @Override
            public void onPending(DownloadInfo downloadInfo) {}

            @Override
            public void onStart(DownloadInfo downloadInfo) {}

            @Override
            public void onProgress(DownloadInfo downloadInfo) {}

            @Override
            public void onSuccess(DownloadInfo downloadInfo) {
                // Matching uses only the url, so every downloader with a listener for the same url
                // reacts to this success.
                if (pasterInfo.pasterBean.url.equals(downloadInfo.request.url)) {
                    // Unzipping runs on the thread that delivers onSuccess. The result is checked
                    // only by the folder existing and listFiles returning an array.
                    FileUtils.unzip(zipPath, unzipDir);
                    File unityDirFile = new File(unzipDir);
                    if (!unityDirFile.exists()) {
                        showError(context.getString(R.string.unzip_fail));
                        return;
                    }
                    File[] subFiles = unityDirFile.listFiles();
                    if (null == subFiles) {
                        showError(context.getString(R.string.unzip_fail));
                        return;
                    }
                    final File localFile = subFiles[0];
                    // localPath is set here, before the posted UI update and the ready callback
                    // run.
                    pasterInfo.localPath = localFile.getAbsolutePath();
                    handler.post(() -> {
                        if (panelRef != null) {
                            PasterViewHolder panel = panelRef.get();
                            if (null != panel) {
                                panel.loadingView.setVisibility(View.GONE);
                                panel.downloadIcon.setVisibility(View.GONE);
                                if (listener != null) {
                                    // The ready listener fires only while the cell is still
                                    // reachable; if the cell has been collected, it is not called.
                                    listener.onReady(pasterInfo.pasterBean.id);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancel(DownloadInfo downloadInfo) {}

            @Override
            public void onFailure(DownloadInfo downloadInfo) {
                // Like onSuccess, acts only on this paster's url. Shows the message with the
                // download's error text, then resets the cell through showError with no text.
                if (pasterInfo.pasterBean.url.equals(downloadInfo.request.url)) {
                    ToastUtils.showToast(context.getString(R.string.load_more_fail_click_retry) + downloadInfo.errorMessage);
                    showError(null);
                }
            }

            @Override
            public void onError(DownloadInfo downloadInfo) {}
        });

    }

    /**
     * Hides the loading view and shows the download icon again so the paster can be retried. A
     * null msg shows no toast.
     */
    private void showError(final String msg) {
        handler.post(() -> {
            if (msg != null) {
                ToastUtils.showToast(msg);
            }
            if (panelRef != null) {
                PasterViewHolder panel = panelRef.get();
                if (null != panel) {
                    panel.loadingView.setVisibility(View.GONE);
                    panel.downloadIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setListener(OnPasterReadyListener listener) {
        this.listener = listener;
    }

    public interface OnPasterReadyListener {
        /**
         * Receives the numeric id from the paster's bean.
         */
        void onReady(int id);
    }

}

/*
 * Resolves the video's magic sticker and hands it to the effect controller as a preparation step.
 * A fully described Magic uses a cached zip or downloads it. A Magic with only an id is first
 * fetched from MaterialApi, and an id of 0 completes at once. applyMagic unzips when needed, sets
 * the path, and after a 200 ms post to the main thread selects the magic and reports completion. A
 * failed download, failed fetch or deleted magic also completes the task, so the dispatcher moves
 * on instead of failing.
 */
package com.ali.android.record.controller.recorder.task.step;

import android.text.TextUtils;

import com.ali.android.R;
import com.ali.android.record.bean.VideoSceneInfo;
import com.ali.android.record.bean.VideoSceneResponse;
import com.ali.android.record.bridge.material.MaterialApi;
import com.ali.android.record.controller.panel.task.model.TaskProgress;
import com.ali.android.record.nier.model.Magic;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ToastUtils;

import java.io.File;

public class MagicTask extends PrepareStep {

    /**
     * 魔法贴纸
     */
    private Magic magic;

    /**
     * 素材路径
     */
    private String zipPath;

    /*下载信息监听*/
    private DownloadStateListener downloadListener = new DownloadStateListener() {
        @Override
        public void onPending(DownloadInfo mDownloadInfo) {

        }

        @Override
        public void onStart(DownloadInfo mDownloadInfo) {

        }

        @Override
        public void onProgress(DownloadInfo mDownloadInfo) {
            if (stepListener != null) {
                stepListener.onTaskProgress(MagicTask.this, mDownloadInfo.progress);
            }
        }

        @Override
        public void onSuccess(DownloadInfo mDownloadInfo) {
            // Uses the magic and zipPath fields stored before the download was enqueued.
            applyMagic(magic, zipPath);
        }

        @Override
        public void onCancel(DownloadInfo mDownloadInfo) {

        }

        @Override
        public void onFailure(DownloadInfo mDownloadInfo) {
            if (stepListener != null) {
                // A failure is reported as completion so the queue continues, with a toast showing
                // the error message; all of this happens only while a listener is attached.
                state.state = TaskProgress.COMPLETED;
                stepListener.onTaskProgress(MagicTask.this, 100);
                stepListener.onTaskComplete(MagicTask.this);
                ToastUtils.showToast(AppContext.getAppContext().getString(R.string.load_more_fail_click_retry) + mDownloadInfo.errorMessage);
            }
        }

        @Override
        public void onError(DownloadInfo mDownloadInfo) {

        }
    };

    @Override
    public void start() {
        Magic magic = video.getMagic();
        // An id of 0 is treated the same as having no magic.
        if (magic != null && magic.getId() != 0) {
            if (!TextUtils.isEmpty(magic.getZip()) && !TextUtils.isEmpty(magic.getMd5())
                    && !TextUtils.isEmpty(magic.getName())
                    && !TextUtils.isEmpty(magic.getImg())) {
                zipPath = StoragePaths.getOverlayDir() + magic.getMd5() + ".zip";
                if (FileUtils.isFileExists(zipPath)) {
                    applyMagic(magic, zipPath);
                } else {
                    downloadMagic(magic, zipPath);
                }
            } else {
                // The record lacks zip, md5, name or image, so the full details are fetched by id
                // first.
                fetchMagicInfo(String.valueOf(magic.getId()));
            }
        } else {
            state.state = TaskProgress.COMPLETED;
            stepListener.onTaskProgress(this, 100);
            stepListener.onTaskComplete(this);
        }
    }

    @Override
    public void release() {
        // Clears any selected magic, resumes recording and cancels the download by zip url, which
        // is the url downloadMagic enqueued.
        effectController.selectMagic(null);
        timeline.resumeRecord();
        if (magic != null) {
            DownloadManager.getInstance().cancel(magic.getZip());
        }
    }

    @Override
    public void unregisterListener() {
        DownloadManager.getInstance().removeListener(downloadListener);
    }




    private void fetchMagicInfo(final String id) {
        // onTaskStart is raised before the network call. downloadMagic raises it again, and the
        // dispatcher reports only the first call.
        stepListener.onTaskStart(this);
        MaterialApi.fetchTopicDetail(id, 6, new ResponseCallback<VideoSceneResponse>() {
            @Override
            public void onSuccess(VideoSceneResponse data) {
                if (data != null) {
                    VideoSceneInfo magicInfo = data.getTopicSetInfo();
                    if (magicInfo != null) {
                        zipPath = StoragePaths.getOverlayDir() + magicInfo.md5 + ".zip";
                        Magic magic = new Magic();
                        magic.setId(Integer.parseInt(magicInfo.id));
                        magic.setName(magicInfo.mark);
                        magic.setType(magicInfo.subType);
                        magic.setImg(magicInfo.poster);
                        magic.setMd5(magicInfo.md5);
                        magic.setZip(magicInfo.url);
                        // Same cache-or-download choice as in start(), applied to the fetched
                        // record.
                        if (FileUtils.isFileExists(zipPath)) {
                            applyMagic(magic, zipPath);
                        } else {
                            downloadMagic(magic, zipPath);
                        }
                        return;
                    }
                }
                // Null data or a null topic set completes the task without a magic.
                state.state = TaskProgress.COMPLETED;
                stepListener.onTaskProgress(MagicTask.this, 100);
                stepListener.onTaskComplete(MagicTask.this);
            }

            @Override
            public void onError(Throwable e) {
                // A network error also completes the task rather than failing it.
                state.state = TaskProgress.COMPLETED;
                stepListener.onTaskProgress(MagicTask.this, 100);
                stepListener.onTaskComplete(MagicTask.this);
            }
        });
    }

    private void downloadMagic(Magic magic, String zipPath) {
        // Stored so that onSuccess and release can reach the magic being downloaded.
        this.magic = magic;
        stepListener.onTaskStart(this);
        // A deleted magic is not downloaded; the task completes without it.
        if (magic.isDeleted()) {
            state.state = TaskProgress.COMPLETED;
            stepListener.onTaskProgress(this, 100);
            stepListener.onTaskComplete(this);
        } else {
            DownloadRequest request = new DownloadRequest();
            request.url = magic.getZip();
            request.filePath = zipPath;
            DownloadManager.getInstance().enqueue(request);
            // The listener is added after the request is enqueued, and unregisterListener removes
            // it on completion.
            DownloadManager.getInstance().addListener(downloadListener);
        }
    }

    private void applyMagic(final Magic magic, String zipPath) {
        if (state.state != TaskProgress.CANCELLED) {
            // The sticker lives at overlay/md5/name. For example, md5 "abc" and name "x" give
            // overlayDir + "abc/x". The zip is unpacked into overlay/md5 only when that path is
            // missing.
            String magicPath = StoragePaths.getOverlayDir() + magic.getMd5() + File.separator + magic.getName();
            if (!FileUtils.isFileExists(magicPath)) {
                unzipMagic(zipPath, magic.getMd5());
            }
            magic.setPath(magicPath);

            // Selection and completion run on the main thread after 200 ms; a cancel during that
            // wait does not stop the callback, which checks only for null listeners.
            AppContext.postToMainDelayed(() -> {
                if (effectController != null) {
                    effectController.selectMagic(magic);
                }
                state.state = TaskProgress.COMPLETED;
                if (stepListener != null) {
                    stepListener.onTaskProgress(MagicTask.this, 100);
                    stepListener.onTaskComplete(MagicTask.this);
                }
            }, 200L);
        }
    }

    private void unzipMagic(String zipPath, String magicMd5) {
        try {
            // Exceptions are printed and swallowed, so applyMagic still sets the path and
            // completes the task.
            FileUtils.unzip(zipPath, StoragePaths.getOverlayDir() + magicMd5);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

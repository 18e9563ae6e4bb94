/*
 * Makes the original video for a duet or recreate shoot available as a local file, then connects
 * it to the recording screen. start looks for the file in the video dir under the origin's vid. If
 * it is there, start applies it at once; if not, start downloads it from the origin's online URL.
 * downloadListener relays start, progress and failure, and calls applyOrigin on success.
 * applyOrigin builds a Duet for resource type 3 or a Recreate for type 4, sets up the timeline and
 * reports completion unless the step was cancelled.
 */
package com.ali.android.record.controller.recorder.task.step;

import android.view.View;

import com.ali.android.R;
import com.ali.android.record.controller.panel.task.model.TaskProgress;
import com.ali.android.record.nier.model.Duet;
import com.ali.android.record.nier.model.Origin;
import com.ali.android.record.nier.model.Recreate;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ToastUtils;

/**
 * 合拍/二创加载控制器
 */
public class OriginPrepareStep extends PrepareStep {
    private DownloadStateListener downloadListener = new DownloadStateListener() {
        @Override
        public void onPending(DownloadInfo task) {

        }

        @Override
        public void onStart(DownloadInfo task) {
            // Task start is reported only when a download begins, so a file already on disk goes
            // straight to completion with no start event.
            if (stepListener != null) {
                stepListener.onTaskStart(OriginPrepareStep.this);
            }
        }

        @Override
        public void onProgress(DownloadInfo task) {
            if (stepListener != null) {
                stepListener.onTaskProgress(OriginPrepareStep.this, task.progress);
            }
        }

        @Override
        public void onSuccess(DownloadInfo task) {
            // Reads the origin from video again, so it applies whatever origin is current when the
            // download finishes.
            applyOrigin(video.getOrigin());
        }

        @Override
        public void onCancel(DownloadInfo task) {

        }

        @Override
        public void onFailure(DownloadInfo task) {
            if (stepListener != null) {
                // Unlike a failed music download, a failed origin download is reported through
                // onTaskFailed, although state is still set to COMPLETED.
                state.state = TaskProgress.COMPLETED;
                stepListener.onTaskFailed(OriginPrepareStep.this);
                ToastUtils.showToast(AppContext.getAppContext().getString(R.string.load_more_fail_click_retry)
                        + task.errorMessage);
            }
        }

        @Override
        public void onError(DownloadInfo task) {

        }
    };

    @Override
    public void start() {
        Origin origin = video.getOrigin();
        // With no origin or no vid, start returns without any callback, so stepListener hears
        // nothing from this step.
        if (origin != null) {
            // 先找到本地视频，然后再下载
            if (!CollectionUtils.isEmpty(origin.getVid())) {
                // The local file is named by the vid alone. For example, vid "v9" maps to the
                // video dir plus "v9", so shooting the same origin again reuses the downloaded
                // file.
                String localUrl = StoragePaths.getVideoDir() + origin.getVid();
                // localUrl is stored before the existence check so that applyOrigin and
                // startDownload both use the same path.
                origin.setLocalUrl(localUrl);
                video.setOrigin(origin);
                if (FileUtils.isFileExists(localUrl)) {
                    applyOrigin(video.getOrigin());
                } else {
                    startDownload(video.getOrigin());
                }
            }
        }
    }

    @Override
    public void release() {
        // Reverses the duet UI, tells the timeline it is prepared and cancels the download by the
        // same online URL that startDownload used.
        timeline.hideDuetLayout();
        timeline.onPrepared();
        if (video.getOrigin() != null) {
            DownloadManager.getInstance().cancel(video.getOrigin().getOnlineUrl());
        }
    }

    @Override
    public void unregisterListener() {
        // release does not remove downloadListener, so this call is needed to detach it.
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    private void startDownload(Origin origin) {
        DownloadRequest ri = new DownloadRequest();
        ri.url = origin.getOnlineUrl();
        ri.filePath = origin.getLocalUrl();
        DownloadManager.getInstance().enqueue(ri);
        DownloadManager.getInstance().addListener(downloadListener);
    }

    private void applyOrigin(Origin origin) {
        // While state is CANCELLED, nothing is applied or reported.
        if (state.state != TaskProgress.CANCELLED) {
            // Resource types other than 3 and 4 change nothing here but still complete the step.
            switch (video.getResType()) {
                case 3:
                    showDuetLayout();
                    Duet duet = new Duet();
                    duet.setOwnerId(origin.getUid());
                    duet.setOwnerName(origin.getUserName());
                    duet.setVideoId(origin.getVid());
                    duet.setVideoPath(origin.getLocalUrl());
                    duet.setVideoImg(origin.getVideoImg());
                    duet.setVideoTitle(origin.getVideoTitle());
                    duet.setDuetRes(origin.isDuetRes());
                    duet.setDuetResPos(origin.getDuetResPos());
                    video.setDuet(duet);
                    timeline.setupDuet();
                    // 更新音乐信息
                    musicController.replaceMusic(video.getMusic());
                    break;

                case 4:
                    Recreate recreate = new Recreate();
                    recreate.setVideoId(origin.getVid());
                    recreate.setVideoPath(origin.getLocalUrl());
                    recreate.setOwnerId(origin.getUid());
                    video.setRecreate(recreate);
                    timeline.setupVideo();
                    break;
            }
            // Completion requires stepListener; if it is not set, state stays as it was.
            if (stepListener != null) {
                state.state = TaskProgress.COMPLETED;
                stepListener.onTaskProgress(OriginPrepareStep.this, 100);
                stepListener.onTaskComplete(OriginPrepareStep.this);
            }
        }
    }

    private void showDuetLayout() {
        // 合拍时显示的封面隐藏
        recordView.musicCoverLayout.setVisibility(View.GONE);
        recordView.speedButton.setVisibility(View.VISIBLE);
        recordView.beautyButton.setVisibility(View.VISIBLE);
        recordView.magicLayout.setVisibility(View.VISIBLE);
        recordView.countDownButton.setVisibility(View.VISIBLE);
        recordView.filterScrollView.setVisibility(View.VISIBLE);
        recordView.lightningButton.setVisibility(View.GONE);
        recordView.completeText.setText(R.string.ugc_record_next);
        Origin origin = video.getOrigin();
        // The duet-resource panel appears only when the origin is flagged. Its visibility change
        // is posted to the view's message queue, so it runs later on the UI thread instead of
        // immediately.
        if (origin != null && origin.isDuetRes()) {
            recordView.duetResLayout.post(() -> recordView.duetResLayout.setVisibility(View.VISIBLE));
        }
    }
}

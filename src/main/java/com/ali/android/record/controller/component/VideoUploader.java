/*
 * Copies a recorded video into an upload-ready Video, queues it for upload and then navigates to
 * the main screen. handlePost gates the upload in two steps. Without a logged-in user it starts a
 * guest login that reruns handlePost on success. When the cover image is not larger than 1 byte,
 * it generates a cover on the background handler thread and uploads from the main thread once that
 * succeeds.
 */
package com.ali.android.record.controller.component;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentActivity;

import com.ali.android.R;
import com.ali.android.record.bridge.upload.core.UploadManager;
import com.ali.android.record.draft.DraftManager;
import com.ali.android.record.nier.model.BaseInfo;
import com.ali.android.record.nier.model.Cover;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.utils.CoverUtil;
import com.ali.android.record.utils.RecordNav;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.UploadBeanBuilder;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.log.Logger;

public class VideoUploader {
    private Activity activity;

    private Video video;
    private ReportLog reportLog;
    /**
     * Bound to the "saveCover" thread started in the constructor; cover generation is posted here.
     */
    private Handler handler;

    public VideoUploader(FragmentActivity activity) {
        this.activity = activity;

        this.video = new Video();
        this.reportLog = new ReportLog();

        HandlerThread handlerThread = new HandlerThread("saveCover");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * originLog must be non-null; only its record log and auto-post flag are carried over.
     */
    public void startUpload(Video originVideo, ReportLog originLog) {
        prepareVideo(originVideo);
        reportLog.setRecordLog(originLog.getRecordLog());
        reportLog.setAutoPost(originLog.isAutoPost());

        handlePost();

        Logger.debug("snapshot", "upload");
    }

    /**
     * The uploader's Video is set to scene 2 and res type 6. A cover is created only when none
     * exists, so reusing the same uploader keeps the first image path. originVideo must have a
     * Record, whose current time becomes the duration.
     */
    private void prepareVideo(Video originVideo) {
        // 场景
        video.setScene(2);
        // 视频类型
        video.setResType(6);
        // 视频地址
        video.setPath(originVideo.getPath());
        // workspace
        video.setWorkspace(originVideo.getWorkspace());
        // 封面图
        if (video.getCover() == null) {
            Cover cover = new Cover();
            cover.setImagePath(StoragePaths.newImagePath());
            video.setCover(cover);
        }
        // 单个视频片段
        if (CollectionUtils.isEmpty(originVideo.getVideoPath())) {
            // An empty segment path falls back to the full video path.
            video.setVideoPath(originVideo.getPath());
        } else {
            video.setVideoPath(originVideo.getVideoPath());
        }
        // 基础信息
        BaseInfo baseInfo = new BaseInfo();
        baseInfo.setDuartion(originVideo.getRecord().getCurrentTime());
        video.setBaseInfo(baseInfo);

        DraftManager.markForRestore(video);
    }

    private void handlePost() {
        Logger.debug("snapshot", "handlePost");
        // A pending login ends this call; the login's success callback reruns handlePost, which
        // repeats both checks.
        if (tryGuestLogin()) {
            Logger.debug("snapshot", "tryGuestLogin return");
            return;
        }

        // If the cover is missing or at most 1 byte, it is generated asynchronously and the upload
        // starts from the success callback instead.
        if (!FileUtils.isLargerThan(video.getCover().getImagePath(), 1L)) {
            handler.post(() -> saveCover());
            Logger.debug("snapshot", "FileUtils return");
            return;
        }

        doUpload();
    }

    /**
     * Returns true when a guest login was started, false if a user is already logged in.
     */
    private boolean tryGuestLogin() {
        Logger.debug("snapshot", "tryGuestLogin");
        if (!ServiceRegistry.getUserManager().isLoggedIn()) {
            ServiceRegistry.getUserManager().login(activity, "guest", new IUserManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    handlePost();
                }
            }, IUserManager.LoginSource.STARTUP);
            return true;
        }
        return false;
    }

    /**
     * Runs on the handler thread. On success it switches back to the main thread to upload; on
     * failure it shows a toast and no upload is queued.
     */
    private void saveCover() {
        CoverUtil.generateCoverFromVideo(
                video.getPath(),
                video.getCover().getImagePath(),
                new CoverUtil.CoverListener() {
                    @Override
                    public void onSuccess(String path, int width, int height) {
                        AppContext.postToMain(()-> doUpload());
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showToastRes(R.string.register_email_error_msg);
                    }
                });
    }

    /**
     * Enqueues the bundled Video and ReportLog, then navigates to the main screen.
     */
    private void doUpload() {
        Logger.debug("snapshot", "doUpload");
        UploadManager.getInstance().enqueue(UploadBeanBuilder.create()
                .withVideo(video)
                .withReportLog(reportLog)
                .build());

        RecordNav.navigateToMain(activity);
    }

}

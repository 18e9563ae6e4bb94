/*
 * Runs one queued upload. It validates and measures the local files, then hands the bean to an
 * UploadRequest and turns that request's callbacks into status and progress updates on the bean
 * for a StatusListener. run blocks until the request's phase loop ends, because onStart runs that
 * loop on the same thread. Status values written here are 1 on start, 2 when progress rises, 3 on
 * success and 4 on failure.
 */
package com.ali.android.record.bridge.upload.task;

import android.text.TextUtils;

import com.ali.android.record.bridge.upload.bean.UgcVideoInfo;
import com.ali.android.record.bridge.upload.bean.UploadBean;
import com.ali.android.record.bridge.upload.core.BaseUploadRequest;
import com.ali.android.record.bridge.upload.log.UploadLog;
import com.ali.android.record.bridge.upload.net.UploadRequest;
import com.ali.android.record.utils.MediaFileHelper;
import com.ali.android.record.utils.RecordAnalytics;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.Md5Util;
import com.calbenor.base.util.TimeUtils;

public class UploadTask implements Runnable {

    /**
     * onStatusChanged receives the same shared bean on every status write, after its fields are
     * updated.
     */
    public interface StatusListener {
        void onReady();

        void onStatusChanged(UploadBean uploadBean);
    }

    private UploadBean uploadBean;
    private StatusListener listener;
    private long startTime;

    private String recordId;

    /**
     * Created in prepareUpload and null until then, which cancel checks for.
     */
    private BaseUploadRequest uploader;

    public UploadTask(UploadBean bean, StatusListener listener) {
        this.uploadBean = bean;
        this.recordId = uploadBean.ugcVideoInfo.recordId;
        this.listener = listener;

        this.uploader = null;
    }

    public UploadBean getUploadBean() {
        return uploadBean;
    }

    @Override
    public void run() {
        // Resets progress so updateProgress, which only accepts increases, starts from zero.
        uploadBean.progress = 0;
        startTime = TimeUtils.elapsedRealtime();
        RecordAnalytics.reportUploadBegin(recordId);
        RecordAnalytics.reportPerfStart(recordId);
        updateStatus(1);
        prepareUpload();

    }

    public void cancel() {
        if (uploader != null) {
            uploader.cancel();
        }
    }

    /**
     * Video uploads are validated and get their MD5 and size here; picture uploads skip both. The
     * cover is hashed and measured in every case. UploadRequest builds chunk sizes from these
     * lengths, so they must be set before it is created.
     */
    private void prepareUpload() {
        UgcVideoInfo info = uploadBean.ugcVideoInfo;

        if (!MediaFileHelper.isPictureType(info.resType)) {
            if(isVideoInfoInvalid(info)){
                failUpload("invalid video info");
                return;
            }
            info.videoMd5 = Md5Util.getFileMd5(info.videoPath);
            info.videoLength = FileUtils.getSize(info.videoPath);
        }

        info.coverMd5 = Md5Util.getFileMd5(info.coverPath);
        info.coverLength = FileUtils.getSize(info.coverPath);

        uploader = new UploadRequest(uploadBean);
        startUpload(uploader);
    }

    private void startUpload(BaseUploadRequest uploader) {
        uploader.setCallback(new BaseUploadRequest.Callback() {
            @Override
            public void onFinished() {
                notifyReady();
            }

            @Override
            public void onProgress(int progress) {
                updateProgress(progress);
            }

            // UploadRequest.onSuccess calls this: full progress, then
            // status 3.
            @Override
            public void onSucceeded() {
                RecordAnalytics.reportUploadEnd(recordId, startTime);

                updateProgress(100);
                updateStatus(3);
            }

            @Override
            public void onError(String error) {
                failUpload(error);
            }
        });
        // Blocks until the upload reaches SUCCESS or ERROR; notifyReady runs only afterwards.
        uploader.onStart();

        notifyReady();
    }

    /**
     * Checks stop at the first failure and log its reason. The uid must be non-empty and equal the
     * signed-in user's uid, the cover must exist, and the video must pass isLargerThan with 1024.
     */
    public static boolean isVideoInfoInvalid(UgcVideoInfo info) {
        boolean invalid = false;
        if (info == null) {
            invalid = true;
        } else {
            if (CollectionUtils.isEmpty(info.uid) || !info.uid.equals(ServiceRegistry.getUserManager().getUid())) {
                UploadLog.logError("UgcVideoInfo uid not match:" + info.uid);
                invalid = true;
            } else if (!FileUtils.isFileExists(info.coverPath)) {
                UploadLog.logError("UgcVideoInfo cover is not exist");
                invalid = true;
            } else if (!FileUtils.isLargerThan(info.videoPath, 1024L)) {
                UploadLog.logError("UgcVideoInfo video is not exist");
                invalid = true;
            }
        }
        return invalid;

    }

    private void updateStatus(int status) {
        uploadBean.status = status;
        if (listener != null) {
            listener.onStatusChanged(uploadBean);
        }
    }

    /**
     * Only increases are recorded, so after 22 a report of 20 changes nothing and sends no status
     * 2.
     */
    private void updateProgress(int progress) {
        if (progress > uploadBean.progress) {
            uploadBean.progress = progress;
            updateStatus(2);
        }
    }

    /**
     * An empty error is still reported and stored; only the log line is skipped.
     */
    private void failUpload(String error) {

        if (!TextUtils.isEmpty(error)) {
            UploadLog.logError(error);
        }

        RecordAnalytics.reportUploadError(recordId, error);
        uploadBean.error = error;
        updateStatus(4);
    }

    private void notifyReady() {
        if (listener != null) {
            listener.onReady();
        }
    }
}

/*
 * Drives one upload through a fixed chain of phases: get an upload URL, get a task token and
 * per-file chunk tokens, upload every chunk, merge, then save the record. runTasks loops on the
 * calling thread and dispatches on currentTask. Each phase method calls changeTask to choose the
 * next phase, repeats itself through retryOrFail, or moves to ERROR. The loop ends when onSuccess
 * or onError sets cancelled. Chunk descriptors built by createChunks are shared with ChunkUploader
 * instances on the manager's upload executor, which report back through chunkListener onto a
 * private single-thread executor. Each phase owns a slice of the 0–100 progress given by its Task
 * range.
 */
package com.ali.android.record.bridge.upload.net;

import com.ali.android.record.bridge.upload.bean.ChunkInfoBean;
import com.ali.android.record.bridge.upload.bean.SaveRecordBean;
import com.ali.android.record.bridge.upload.bean.UgcPictureInfo;
import com.ali.android.record.bridge.upload.bean.UgcVideoInfo;
import com.ali.android.record.bridge.upload.bean.UploadBean;
import com.ali.android.record.bridge.upload.bean.UploadTokeBean;
import com.ali.android.record.bridge.upload.bean.UploadUrlBean;
import com.ali.android.record.bridge.upload.bean.UploadVideoInfoBean;
import com.ali.android.record.bridge.upload.core.UploadManager;
import com.ali.android.record.bridge.upload.core.BaseUploadRequest;
import com.ali.android.record.bridge.upload.log.UploadLog;
import com.ali.android.record.bridge.upload.task.ChunkUploader;
import com.ali.android.record.utils.MediaFileHelper;
import com.ali.android.record.utils.RecordAnalytics;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.DebugSettings;
import com.calbenor.base.app.MGException;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.Md5Util;
import com.calbenor.base.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UploadRequest extends BaseUploadRequest {

    /**
     * Shared pool from UploadManager that runs the ChunkUploader instances; this request does not
     * create it.
     */
    private Executor chunkExecutor;
    /**
     * Private single-thread executor. Chunk callbacks and uploader bookkeeping are posted to it,
     * so activeUploaders is only added to, removed from and iterated on this one thread.
     */
    private Executor requestExecutor;
    /**
     * Every chunk of every file in this request, in creation order. dispatchChunks scans it for
     * status 0 (not started), 1 (started) and 3 (succeeded).
     */
    private List<ChunkInfoBean> chunks = new ArrayList();
    /**
     * Uploaders that were started and not yet reported successful; onChunkFailed cancels all of
     * them.
     */
    private List<ChunkUploader> activeUploaders = new ArrayList();
    /**
     * Running counter that gives each chunk a chunkId unique within this request across all files;
     * removeChunk matches on that id.
     */
    private int chunkCounter;
    /**
     * Message from the last changeTask. onError passes it to callback.onError as the error text.
     */
    private String stateMessage;
    private Task currentTask = Task.GET_UPLOAD_URL;
    /**
     * Asked with the phase's name on every failure to decide between repeating the phase and going
     * to ERROR.
     */
    private RetryPolicy retryPolicy;
    private UgcVideoInfo videoInfo;
    /**
     * Each callback re-posts its work to requestExecutor instead of running it on the uploader's
     * thread.
     */
    private ChunkUploader.ChunkListener chunkListener = new ChunkUploader.ChunkListener() {

        @Override
        public void onChunkSuccess(final ChunkInfoBean chunkInfoBean) {
            requestExecutor.execute(() -> removeChunk(chunkInfoBean));
        }
        @Override
        public void onChunkProgress(final ChunkInfoBean chunkInfoBean, final float progress) {
            requestExecutor.execute(() -> UploadRequest.this.onChunkProgress(chunkInfoBean,progress));
        }

        @Override
        public void onChunkFailure(final ChunkInfoBean chunkInfoBean) {
            requestExecutor.execute(() -> onChunkFailed(chunkInfoBean));
        }
    };

    /**
     * videoInfo is the same object the bean holds, so the upload URL, tokens and ids filled in
     * later are visible through the bean too.
     */
    public UploadRequest(UploadBean uploadBean) {
        this.requestId = uploadBean.id;
        this.videoInfo = uploadBean.ugcVideoInfo;
        this.label = videoInfo.recordId;
        this.chunkExecutor = UploadManager.getInstance().getUploadExecutor();
        this.requestExecutor = Executors.newSingleThreadExecutor();
        retryPolicy = new RetryPolicy();
    }

    /**
     * Resets to the first phase and clears cancelled, then runs the phase loop on the calling
     * thread; it returns only after the loop stops.
     */
    @Override
    public void onStart() {
        changeTask(Task.GET_UPLOAD_URL, "init");
        cancelled = false;
        runTasks();
    }



    /**
     * On retry the same task stays current, so the loop runs it again, and the error code and
     * message become stateMessage. Otherwise the loop moves to ERROR with the phase name prefixed,
     * which onError reports.
     */
    private void retryOrFail(Task task, MGException exception){
        if(retryPolicy.shouldRetry(task.name(),exception)){
            changeTask(task,"retry:"+exception.getErrorCode()+":"+exception.getMessage());
        }else {
            changeTask(Task.ERROR, task.name()+" error:"+ exception.getErrorCode()+":"+exception.getMessage());
        }

    }

    /**
     * Skips the server call when videoInfo already holds a URL, as on a resumed upload. Otherwise
     * it asks the server: status 0 is success, and any other status or an MGException goes through
     * retryOrFail.
     */
    private void fetchUploadUrl() {

        long currentTime = TimeUtils.elapsedRealtime();
        String uploadUrl = videoInfo.uploadUrl;
        UploadLog.logInfo("upload url check:" + uploadUrl);
        if (!CollectionUtils.isEmpty(uploadUrl)) {
            RecordAnalytics.reportUploadTime(label, "get_upload_url",uploadUrl, currentTime);
            UploadLog.logInfo("upload url exist");
            changeTask(Task.GET_UPLOAD_TOKEN, "upload url exist");
        } else {
            try {
                UploadUrlBean uploadUrlBean = UploadApi.fetchUploadUrl();
                if (uploadUrlBean.getStatus() == 0){
                    videoInfo.uploadUrl = uploadUrlBean.getData();
                    UploadLog.logInfo("get upload url success! url:" + videoInfo.uploadUrl);
                    // In debug builds with a configured debug host, that host replaces the URL the
                    // server returned.
                    if (AppContext.isDebug() && !CollectionUtils.isEmpty((DebugSettings.getDebugUploadHost()))) {
                        videoInfo.uploadUrl = DebugSettings.getDebugUploadHost();
                        UploadLog.logInfo("change upload url to debug url:" + videoInfo.uploadUrl);
                    }
                    RecordAnalytics.reportUploadTime(label, "get_upload_url",uploadUrl, currentTime);
                    changeTask(Task.GET_UPLOAD_TOKEN, "upload url exist");
                    notifyFinished();

                } else {
                    UploadLog.logInfo("UploadRequest Id."+this.requestId+"get upload url failed, response=" + uploadUrlBean.toString());
                    retryOrFail(Task.GET_UPLOAD_URL, MGException.fromErrorCode(uploadUrlBean.getStatus()));
                }
            } catch (MGException e){
                UploadLog.logError("UploadRequest Id."+this.requestId+"get upload url failed, exception=" + e.getMessage());
                retryOrFail(Task.GET_UPLOAD_URL, MGException.fromThrowable(e));
            }
        }
    }

    /**
     * With a task token already present, the stored chunk tokens are rebuilt into chunks locally.
     * finished is set first, so those chunks are flagged as retries and each ChunkUploader asks
     * the server how much it already holds. Otherwise the server returns a token plus one detail
     * per file, and each detail's chunk count is added to totalChunkNum as that file's chunks are
     * built.
     */
    private void fetchUploadToken(){
        logError("upload token check:" + videoInfo.taskToken);
        long currentTime = TimeUtils.elapsedRealtime();
        if (!CollectionUtils.isEmpty(videoInfo.taskToken)) {
            this.finished = true;
            // Picture uploads bind one token list per picture, keyed by its picInfoMap key; other
            // uploads bind the video's list. The cover image's list is bound in both cases.
            if (MediaFileHelper.isPictureType(videoInfo.resType)) {
                for (Map.Entry<String, UgcPictureInfo> entry : videoInfo.picInfoMap.entrySet()){
                    String key = entry.getKey();
                    UgcPictureInfo value = entry.getValue();
                    bindTokens(value.pictureTokens, "picture",key);
                }
            } else {
                bindTokens(videoInfo.videoChunckTokens, "video",FileUtils.getFileName(videoInfo.videoPath));
            }
            bindTokens(videoInfo.imgChunckTokens, "image",FileUtils.getFileName(videoInfo.coverPath));
            changeTask(Task.UPLOAD_CHUNK, "upload token exist");
            RecordAnalytics.reportUploadStep(label, Task.GET_UPLOAD_TOKEN.name(), "upload token exist");
        } else {
            try {
                UploadTokeBean uploadTokenBean = UploadApi.fetchUploadToken(videoInfo);
                if (uploadTokenBean.getStatus() == 0){
                    videoInfo.taskToken = uploadTokenBean.getData().getToken();
                    String tokenInfo = "get upload token:" + videoInfo.taskToken;
                    List<UploadTokeBean.DetailBean> details = uploadTokenBean.getData().getDetail();
                    // Reset so the count restarts from this response's details.
                    videoInfo.totalChunkNum = 0;
                    for (UploadTokeBean.DetailBean detail : details) {
                        videoInfo.totalChunkNum += detail.getChunkNum();
                        bindTokens(detail.getChunkToken(), detail.getFileType(),detail.getName());
                    }
                    logError(tokenInfo);
                    RecordAnalytics.reportUploadTime(label, Task.GET_UPLOAD_TOKEN.name(), tokenInfo, currentTime);
                    changeTask(Task.UPLOAD_CHUNK, "get upload token success");
                    notifyFinished();
                } else {
                    logInfo("get upload token failed, response=" + uploadTokenBean.toString());
                    retryOrFail(Task.GET_UPLOAD_TOKEN,MGException.fromErrorCode(uploadTokenBean.getStatus()));
                }

            } catch (MGException e) {
                logInfo("get upload token failed, exception=" + e.getMessage());
                retryOrFail(Task.GET_UPLOAD_TOKEN, MGException.fromThrowable(e));
            }
        }
    }


    /**
     * Stores the token list back on the matching file in videoInfo and picks that file's length
     * and path, then builds its chunks. Picture and music entries are looked up in picInfoMap by
     * key.
     */
    private void bindTokens(List<String> tokens, String fileType,String key) {
        long fileLength = 0;
        String path = "";
        if ("image".equals(fileType)) {
            this.videoInfo.imgChunckTokens = tokens;
            fileLength = this.videoInfo.coverLength;
            path = videoInfo.coverPath;

        } else if ("video".equals(fileType)) {
            this.videoInfo.videoChunckTokens = tokens;
            fileLength = this.videoInfo.videoLength;
            path = videoInfo.videoPath;

        } else if ("picture".equals(fileType) || "music".equals(fileType)) {
            UgcPictureInfo picInfo =videoInfo.picInfoMap.get(key);
            picInfo.pictureTokens = tokens;
            fileLength = picInfo.length;
            path = picInfo.path;

        }
        createChunks(tokens, fileLength, path);
    }

    /**
     * 图片场景与视频场景，分片大小均为默认的524288
     */
    private void createChunks(List<String> chunkTokens, long fileLength, String path) {
        // The number of chunks comes from the token count. Every chunk but the last is 524288
        // bytes at consecutive offsets, and the last takes the remainder. For a 1,200,000-byte
        // file with three tokens, offsets 0 and 524288 get 524288 bytes each, and the last chunk
        // starts at 1048576 with 1200000 - 2 * 524288 = 151424 bytes. An empty list creates no
        // chunks.
        if (!CollectionUtils.isEmpty(chunkTokens)) {
            long offset = 0L;

            for (int i = 0; i < chunkTokens.size(); ++i) {
                ++this.chunkCounter;
                ChunkInfoBean chunkBean = new ChunkInfoBean();
                chunkBean.setOffset(offset);
                chunkBean.setChunkToken(chunkTokens.get(i));
                long chunkSize = 0L;
                if (i != chunkTokens.size() - 1) {
                    chunkSize = 524288L;
                    chunkBean.setChunkSize(chunkSize);
                    logError("chunk token:" + chunkBean.getChunkToken() + " offset:" + offset + " chunk size:" + chunkSize);
                    // Each range's MD5 is computed here from the file on disk and stored on the
                    // chunk before any upload starts.
                    String md5 = Md5Util.md5Range(path, offset, chunkSize);
                    chunkBean.setChunkMd5(md5);
                    offset += chunkSize;
                } else {
                    chunkSize = fileLength - i * 524288L;
                    String md5 = Md5Util.md5Range(path, offset, chunkSize);
                    chunkBean.setChunkSize(chunkSize);
                    chunkBean.setChunkMd5(md5);
                    logError("chunk token:" + chunkBean.getChunkToken() + " offset:" + offset + " chunk size:" + chunkSize);
                }

                // Status 0 marks the chunk as not yet started, which is what dispatchChunks looks
                // for.
                chunkBean.setStatus(0);
                chunkBean.setChunkId(this.chunkCounter);
                chunkBean.setRecId(label);
                // Chunks built from a reused token are flagged, so ChunkUploader starts with a
                // chunk-info query instead of uploading from zero.
                chunkBean.setRetry(finished);
                chunkBean.setPictureShow(MediaFileHelper.isPictureType(videoInfo.resType));
                chunkBean.setUploadUrl(videoInfo.uploadUrl);
                // The chunk's share of the upload-phase progress range; see chunkProgressStep.
                chunkBean.setChunkProgress(chunkProgressStep());
                chunkBean.setToken(videoInfo.taskToken);
                chunkBean.setChunkPath(path);
                this.chunks.add(chunkBean);
            }
        }

    }


    /**
     * Called on each loop pass while uploading. It finds the first chunk not yet started and
     * starts it if fewer than maxParallel chunks are in flight; otherwise it sleeps one second
     * before the loop tries again. When no chunk is startable and some are still running, the pass
     * does nothing and the loop calls it again.
     */
    private void dispatchChunks(){
        int chunkUploadSuccess = 0;
        int chunkUpload = 0;
        ChunkInfoBean newChunk = null;
        // The scan stops at the first status-0 chunk. A chunk still waiting to start means the
        // success count cannot reach chunks.size() in that pass anyway.
        for (ChunkInfoBean chunkBean : chunks){
            if (chunkBean.getStatus() == 3){
                chunkUploadSuccess++;
            }
            if (chunkBean.getStatus() == 0){
                newChunk = chunkBean;
                break;
            }
        }

        //分片状态都正常,则代表上传结束
        if(chunkUploadSuccess == chunks.size()){
            // With no chunks at all, 0 equals 0 and the request moves straight to merging.
            changeTask(Task.MERGE_FILE, "upload all chunks success");
        }

        if(newChunk != null){
            for (ChunkInfoBean chunkBean :chunks){
                if(chunkBean.getStatus() == 1){
                    chunkUpload++;
                }
            }

            // For example, with one upload task in UploadManager the limit is 5, so a sixth chunk
            // waits while five are at status 1.
            if (chunkUpload < maxParallel()) {
                startChunk(newChunk);
            } else {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Status 1 is set synchronously, so the next dispatchChunks pass counts this chunk as in
     * flight and does not pick it again. This holds even before the uploader is created on
     * requestExecutor.
     */
    private void startChunk(final ChunkInfoBean chunkInfoBean) {
        chunkInfoBean.setStatus(1);
        requestExecutor.execute(() -> {
            ChunkUploader uploader = new ChunkUploader(chunkInfoBean, chunkListener);
            activeUploaders.add(uploader);
            chunkExecutor.execute(uploader);
        });

    }



    /**
     * Final server call. On status 0 it stores the returned video id on videoInfo and moves to
     * SUCCESS; failures retry SAVE_RECORD or end in ERROR.
     */
    private void saveRecord(){

        try {
            long currentTime = TimeUtils.elapsedRealtime();
            SaveRecordBean saveRecordBean = UploadApi.saveRecord(videoInfo);
            if(saveRecordBean.getStatus() == 0){
                videoInfo.videoId = saveRecordBean.getData().getId();
                logError("save record success");
                changeTask(Task.SUCCESS,"save record success");
                RecordAnalytics.reportUploadTime(label, Task.SAVE_RECORD.name(), "save record success", currentTime);

            }else {
                logInfo("save record failed, response=" + saveRecordBean.toString());
                retryOrFail(Task.SAVE_RECORD, MGException.fromErrorCode(saveRecordBean.getStatus()));
            }

        } catch (MGException e){
            logInfo("save record failed, exception=" + e.getMessage());
            retryOrFail(Task.SAVE_RECORD, MGException.fromThrowable(e));
        }
    }


    /**
     * Asks the server to join the uploaded chunks. Success moves on to SAVE_RECORD; failures retry
     * MERGE_FILE or end in ERROR.
     */
    private void mergeFile(){

        try {
            long mergeTime = TimeUtils.elapsedRealtime();
            UploadVideoInfoBean mergeBean = UploadApi.mergeFile(videoInfo);
            if(mergeBean.getStatus() == 0){
                logError("merge success");
                changeTask(Task.SAVE_RECORD,"merge chunk success");
                RecordAnalytics.reportUploadTime(label, Task.MERGE_FILE.name(), "merge success", mergeTime);
            } else {
                logInfo("merge chunk failed, response=" + mergeBean.toString());
                retryOrFail(Task.MERGE_FILE, MGException.fromErrorCode(mergeBean.getStatus()));
            }


        } catch (MGException e) {
            logInfo("merge chunk failed, exception=" + e.getMessage());
            retryOrFail(Task.MERGE_FILE, MGException.fromThrowable(e));
        }

    }

    /**
     * Reports completion analytics, stops the loop, then tells the callback.
     */
    private void onSuccess() {
        // 上传成功后，分别有事件上报
        RecordAnalytics.reportPerfEnd(label);
        RecordAnalytics.reportPerfEvent("upload");
        RecordAnalytics.reportUploadSuccess(videoInfo,label);
        // Setting cancelled ends runTasks.
        this.cancelled = true;
        if(callback != null){
            callback.onSucceeded();
        }
    }

    /**
     * Reports the failure, stops the loop and passes stateMessage, the text of the last
     * changeTask, to the callback.
     */
    private void onError() {
        RecordAnalytics.reportUploadFail(videoInfo,stateMessage,label);
        this.cancelled = true;
        if(callback != null){
            callback.onError(stateMessage);
        }
    }

    /**
     * Allows 5 parallel chunks while fewer than two upload tasks exist and 2 otherwise. Picture
     * uploads instead allow one per picture, so three pictures give 3.
     */
    private int maxParallel() {
        int maxParallel = 5;
        if (UploadManager.getInstance().getTaskCount() < 2) {
            maxParallel = 5;
        } else {
            maxParallel = 2;
        }
        if (MediaFileHelper.isPictureType(videoInfo.resType)) {
            maxParallel = videoInfo.picInfoMap.size();
        }
        return maxParallel;
    }

    /**
     * Spreads the UPLOAD_CHUNK range of 85 points (5 to 90) evenly over totalChunkNum chunks; with
     * 17 chunks each is worth 5.0 points.
     */
    private float chunkProgressStep() {
        float step = 1;
        Task task = Task.UPLOAD_CHUNK;
        step = (task.max - task.min) * 1.0f / videoInfo.totalChunkNum;
        return step;
    }

    /**
     * Moves progress into the task's range: below min it jumps to min, and inside the range it
     * rises by one per call up to max. For GET_UPLOAD_URL (1..2), 0 becomes 1, a retry makes it 2,
     * and further retries stay at 2.
     */
    private void advanceTask(Task task) {
        int p = progress;
        if (p < task.min) {
            p = task.min;
        } else {
            p = p + 1;
            if (p > task.max) {
                p = task.max;
            }
        }
        updateProgress(p);
    }

    /**
     * A single chunk failure ends the whole request: every active uploader is cancelled and the
     * loop moves to ERROR with the chunk's error text.
     */
    private void onChunkFailed(ChunkInfoBean chunkInfoBean) {
        logInfo("chunk upload fail:" + chunkInfoBean.getChunkToken() + " errorMsg:" + chunkInfoBean.getError());
        for (ChunkUploader uploader: activeUploaders) {
            uploader.cancel();
        }
        changeTask(Task.ERROR,chunkInfoBean.getError());
    }

    /**
     * Breaks right after removing, because continuing the for-each over the changed list would
     * throw ConcurrentModificationException.
     */
    private void removeChunk(ChunkInfoBean chunkInfoBean) {
        for (ChunkUploader uploader : activeUploaders) {
            if (uploader.getChunkInfoBean().getChunkId() == chunkInfoBean.getChunkId()) {
                activeUploaders.remove(uploader);
                break;
            }
        }

    }

    /**
     * Overall progress is the phase minimum plus the sum of every chunk's current share, capped at
     * 90. For 17 chunks worth 5.0 each, three done and one at half give 5 + 17.5 = 22.5, truncated
     * to 22.
     */
    private void onChunkProgress(ChunkInfoBean chunkInfoBean, float progress) {
        chunkInfoBean.setChunkProgressCur(progress);
        float sum = 0;
        for (ChunkInfoBean chunkBean :chunks){
           sum += chunkBean.getChunkProgressCur();
        }

        int p = (int)(Task.UPLOAD_CHUNK.min + sum);
        if(p  > Task.UPLOAD_CHUNK.max){
            p = Task.UPLOAD_CHUNK.max;
        }

        updateProgress(p);

    }

    /**
     * Only records the next phase and its message; the loop picks the phase up on its next pass.
     */
    private void changeTask(Task newTask, String msg) {
        logError("changeTask: [" + currentTask.name() + "]->[" + newTask + "], msg:" + msg);
        currentTask = newTask;
        stateMessage = msg;

    }

    /**
     * Repeats the current phase until cancelled is true. SUCCESS and ERROR set it, so the loop
     * ends after their single pass.
     */
    private void runTasks(){
        while (!this.cancelled) {
            switch(this.currentTask){


                case GET_UPLOAD_URL:
                    advanceTask(this.currentTask);
                    this.fetchUploadUrl();
                    break;
                case GET_UPLOAD_TOKEN:
                    advanceTask(this.currentTask);
                    this.fetchUploadToken();
                    break;
                // No advanceTask here, because upload progress comes from chunk callbacks through
                // onChunkProgress.
                case UPLOAD_CHUNK:
                    this.dispatchChunks();
                    break;
                case MERGE_FILE:
                    advanceTask(this.currentTask);
                    this.mergeFile();
                    break;
                case SAVE_RECORD:
                    advanceTask(this.currentTask);
                    this.saveRecord();
                    break;
                case SUCCESS:
                    this.onSuccess();
                    break;
                case ERROR:
                    this.onError();
                    break;
            }
        }
    }

    /**
     * Phases with their progress ranges in percent; ERROR and SUCCESS carry no range.
     */
    private enum Task{
        GET_UPLOAD_URL(1,2),
        GET_UPLOAD_TOKEN(3,4),
        UPLOAD_CHUNK(5,90),
        MERGE_FILE(91, 95),
        SAVE_RECORD(96, 100),
        ERROR(0,0),
        SUCCESS(0,0);

        public int min;
        public int max;

        Task(int min, int max){
            this.min = min;
            this.max = max;
        }
    }

}

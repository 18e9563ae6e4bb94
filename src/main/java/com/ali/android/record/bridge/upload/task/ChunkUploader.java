/*
 * Uploads one chunk as a small state machine run on the upload executor. It can first ask the
 * server how much of the chunk it already holds, then uploads from that point and reports success
 * or failure to the ChunkListener. A chunk flagged as a retry starts with that query; a fresh one
 * starts uploading at offset zero. Failures loop back through the query state while the
 * RetryPolicy allows, so each retry resumes from the server's count. The chunk's status is shared
 * with UploadRequest: 1 while running, 3 on success, 4 on failure.
 */
package com.ali.android.record.bridge.upload.task;

import com.ali.android.record.bridge.upload.bean.ChunkInfoBean;
import com.ali.android.record.bridge.upload.bean.UploadVideoInfoBean;
import com.ali.android.record.bridge.upload.log.UploadLog;
import com.ali.android.record.bridge.upload.net.RetryPolicy;
import com.ali.android.record.bridge.upload.net.UploadApi;
import com.ali.android.record.utils.RecordAnalytics;
import com.calbenor.base.app.MGException;
import com.calbenor.base.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class ChunkUploader implements Runnable{
    private RetryPolicy retryPolicy;
    private ChunkInfoBean chunkInfo;
    private ChunkListener listener;
    private String recordId;
    private String token;
    /**
     * Loop guard for runStateMachine; the terminal handlers and cancel set it.
     */
    private boolean needStop = false;
    /**
     * Volatile because cancel can come from another thread. run copies it into needStop at the
     * start, so an uploader cancelled before it runs does no work.
     */
    private volatile boolean cancelled = false;
    private String state = FETCH_CHUNK_INFO;
    private String message;
    /**
     * Bytes of this chunk the server already holds; uploadChunk sends it as the resume point.
     */
    private long haveUpload = 0L;
    /**
     * Last share reported to the listener, kept so identical repeats are not sent again.
     */
    private float chunkProgressCur;
    private static final String FETCH_CHUNK_INFO = "get_chunk_info";
    private static final String UPLOAD_CHUNK_INFO = "upload_chunk_info";
    private static final String UPLOAD_CHUNK_SUC = "upload_chunk_suc";
    private static final String UPLOAD_CHUNK_ERROR = "upload_chunk_error";
    public ChunkUploader(ChunkInfoBean chunkInfoBean, ChunkListener chunkListener){
        chunkInfo = chunkInfoBean;
        listener = chunkListener;
        recordId = chunkInfoBean.getRecId();
        token = chunkInfoBean.getChunkToken();
        retryPolicy = new RetryPolicy();
    }

    public ChunkInfoBean getChunkInfoBean(){
        return chunkInfo;
    }


    @Override
    public void run() {
        chunkInfo.setStatus(1);
        // Retry chunks first ask what the server holds; fresh chunks go straight to uploading from
        // zero.
        if (chunkInfo.isRetry()){
            setState(FETCH_CHUNK_INFO,FETCH_CHUNK_INFO);
        } else {
            setState(UPLOAD_CHUNK_INFO,UPLOAD_CHUNK_INFO);
        }
         needStop = cancelled;
         runStateMachine();
    }




    /**
     * When checkMd5 is false, the upload resumes from the server's haveUpload count. When it is
     * true, the chunk is treated as complete and goes straight to success with full progress. Any
     * non-zero status or MGException is retried through this same query state.
     */
    private void getChunkInfo(){
        try {
            UploadLog.logInfo("begin getChunkInfo() " + this.token);
            long time = TimeUtils.elapsedRealtime();
            UploadVideoInfoBean chunkBean = UploadApi.queryChunkInfo(chunkInfo);
            if (chunkBean.getStatus() == 0){
                if(!chunkBean.getData().isCheckMd5()){
                    haveUpload = chunkBean.getData().getHaveUpload();
                    String chunkInfoMsg = "get chunk info success:" + this.token;
                    // Reports 1% of this chunk's share once the query succeeds.
                    updateProgress(1);
                    setState(UPLOAD_CHUNK_INFO,UPLOAD_CHUNK_INFO);
                    UploadLog.logInfo(chunkInfoMsg);
                    RecordAnalytics.reportUploadTime(this.recordId, FETCH_CHUNK_INFO, chunkInfoMsg, time);

                }else {
                    String chunkSucInfo = "upload chunk success:" + this.token;
                    UploadLog.logInfo(chunkSucInfo);
                    setState(UPLOAD_CHUNK_SUC,"upload chunk success");
                    updateProgress(100);
                }


            } else {
                UploadLog.logError("get chunk info failed:" + this.token + " response=" + chunkBean.toString());
                retryOrFail(FETCH_CHUNK_INFO,MGException.fromErrorCode(chunkBean.getStatus()));
            }
        } catch (MGException e) {
            UploadLog.logError("get chunk info failed:" + this.token + " exception=" + e.getMessage());
            retryOrFail(FETCH_CHUNK_INFO, MGException.fromThrowable(e));
        }
    }

    /**
     * Sends the chunk from haveUpload onward and forwards percentage callbacks to updateProgress.
     * Status 0 with checkMd5 true is success. A checkMd5 of false, a non-zero status or an
     * MGException all retry through FETCH_CHUNK_INFO, so the next attempt first re-reads the
     * server's byte count; the retry policy is asked under that name for all of them.
     */
    private void uploadChunk(){
        try {
            UploadLog.logInfo("begin uploadChunk() " + this.token);
            long startUploadChunkTime = TimeUtils.elapsedRealtime();
            UploadVideoInfoBean chunkBean = UploadApi.uploadChunk(chunkInfo, haveUpload, percent -> updateProgress(percent));
            if(chunkBean.getStatus()==0){
                haveUpload = chunkBean.getData().getHaveUpload();
                if(chunkBean.getData().isCheckMd5()) {
                    // For example, a 524288-byte chunk sent in 2000 ms gives 262144 bytes per
                    // second.
                    float speed = computeSpeed(chunkInfo.getChunkSize(), startUploadChunkTime);
                    Map params = new HashMap();
                    params.put("speed", speed + "");
                    String chunkSucMsg = "upload chunk success";
                    params.put("message", chunkSucMsg);
                    params.put("chunk_token", chunkBean.getData().getChunkToken());
                    params.put("chunk_size", chunkBean.getData().getChunkSize()+"");
                    params.put("chunk_id", chunkInfo.getChunkId() + "");
                    setState(UPLOAD_CHUNK_SUC, chunkSucMsg);
                    UploadLog.logInfo("upload chunk success:" + this.token + " speed:" + speed + " byte/sec");
                    RecordAnalytics.reportUploadDetail(this.recordId, UPLOAD_CHUNK_INFO, startUploadChunkTime, params);
                }else {
                    String uploaFileError = "check chunk md5 fail:"+ this.token;
                    UploadLog.logInfo(uploaFileError);
                    retryOrFail(FETCH_CHUNK_INFO,MGException.fromErrorCode(666));
                }

            }else {
                UploadLog.logError("upload chunk failed:"+ this.token + " response="+ chunkBean.toString());
                retryOrFail(FETCH_CHUNK_INFO,MGException.fromErrorCode(chunkBean.getStatus()));
            }

        }catch (MGException e){
            UploadLog.logError("upload chunk failed:"+ this.token + " exception="+ e.getMessage());
            retryOrFail(FETCH_CHUNK_INFO, MGException.fromThrowable(e));
        }
    }

    // bytes per second; a non-positive duration counts as one second
    private float computeSpeed(long chunkSize, long beginTime){
        long timeCost = TimeUtils.elapsedRealtime()-beginTime;
        if(timeCost <=0 ){
            timeCost= 1000;
        }
        return chunkSize * 1000.0f / timeCost;
    }

    /**
     * On retry the given state becomes current, so the loop runs it again. Otherwise the next pass
     * runs handleFailed with the exception message.
     */
    private void retryOrFail(String code, MGException exception){
        if(retryPolicy.shouldRetry(code,exception)){
            RecordAnalytics.reportUploadStep(this.recordId, code, "retry:" + exception.getMessage());
            setState(code, exception.getMessage());
        }else {
            setState(UPLOAD_CHUNK_ERROR, exception.getMessage());
        }
    }

    /**
     * needStop is checked only between states, so a state already running finishes before cancel
     * takes effect.
     */
    private void runStateMachine(){
        while (!this.needStop){
            switch (this.state){
                case FETCH_CHUNK_INFO:
                    getChunkInfo();
                    break;
                case UPLOAD_CHUNK_INFO:
                    uploadChunk();
                    break;
                case UPLOAD_CHUNK_SUC:
                    this.handleSuccess();
                    break;
                case UPLOAD_CHUNK_ERROR:
                    this.handleFailed();
                    break;
            }

        }


    }

    private void setState(String state, String msg) {
        this.state = state;
        this.message = msg;
    }

    /**
     * Converts a 0–100 percentage of this chunk into its share of the whole upload; with a share
     * of 5.0, 40% becomes 2.0. The listener hears only changes.
     */
    private void updateProgress(int progress){
        float p = progress * chunkInfo.getChunkProgress() / 100;
        if (chunkProgressCur != p) {
            chunkProgressCur = p;
            if (listener != null) {
                listener.onChunkProgress(chunkInfo,chunkProgressCur);
            }
        }
    }

    /**
     * Stops the loop and marks status 3, which UploadRequest counts toward completion.
     */
    private void handleSuccess() {
        this.needStop = true;
        this.chunkInfo.setStatus(3);
        if (this.listener != null) {
            this.listener.onChunkSuccess(this.chunkInfo);
        }
    }

    /**
     * Stops the loop and marks status 4 with the last message, which UploadRequest uses as the
     * request's error text.
     */
    private void handleFailed() {
        this.needStop = true;
        this.chunkInfo.setStatus(4);
        this.chunkInfo.setError(this.message);
        if (this.listener != null) {
            this.listener.onChunkFailure(this.chunkInfo);
        }
    }

    /**
     * Only raises flags; the uploader stops at the next state boundary.
     */
    public void cancel() {
        this.cancelled = true;
        this.needStop = true;
    }

    /**
     * Every call is made on the uploader's own thread.
     */
    public interface ChunkListener{
     void onChunkSuccess(ChunkInfoBean chunkInfo);

     void onChunkProgress(ChunkInfoBean chunkInfoBean,float progress);

     void onChunkFailure(ChunkInfoBean chunkInfoBean);
    }
}

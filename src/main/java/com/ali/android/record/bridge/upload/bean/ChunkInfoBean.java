/*
 * Holds the state of one chunk in a chunked upload: its id, two progress values, status code, md5,
 * error text, size, offset, tokens, upload URL and local path. Each field is read and written
 * through plain getter and setter pairs with no checks. Any value, including null strings and
 * negative numbers, is stored as given. @Keep stops code shrinking from renaming or dropping the
 * class, so its members stay reachable by name for reflection-based mapping.
 */
package com.ali.android.record.bridge.upload.bean;

import android.support.annotation.Keep;

@Keep
public class ChunkInfoBean {
    /**
     * Chunk number; nothing here ties it to offset or requires it to be unique.
     */
    private int chunkId;
    /**
     * chunkProgress and chunkProgressCur are separate floats with no range check, and no code here
     * relates one to the other.
     */
    private float chunkProgress;
    private float chunkProgressCur;
    private int status;
    private String chunkMd5;
    private String error;
    private String recId;

    /**
     * pictureShow and retry are public and also have accessors, so they can be changed directly or
     * through setPictureShow and setRetry.
     */
    public boolean pictureShow;
    public boolean retry;
    /**
     * chunkSize and offset are long, so values past the int limit of about 2.1 billion fit without
     * overflow.
     */
    private long chunkSize;
    private long offset;
    private String token;
    private String uploadUrl;
    private String chunkToken;

    private String chunkPath;

    @Override
    public String toString() {
        // Builds the text through the getters rather than the fields, so a subclass overriding a
        // getter changes what is printed. Null strings appear as the word null.
        return "ChunkInfoBean(" +
                "chunkId=" + getChunkId() +
                ", chunkProgress=" + getChunkProgress() +
                ", chunkProgressCur=" + getChunkProgressCur() +
                ", status=" + getStatus() +
                ", chunkMd5=" + getChunkMd5() +
                ", error=" + getError() +
                ", recId=" + getRecId() +
                ", pictureShow=" + isPictureShow() +
                ", retry=" + isRetry() +
                ", chunkSize=" + getChunkSize() +
                ", offset=" + getOffset() +
                ", token=" + getToken() +
                ", uploadUrl=" + getUploadUrl() +
                ", chunkToken=" + getChunkToken() +
                ", chunkPath=" + getChunkPath() +
                ")";
    }

    public int getChunkId() {
        return chunkId;
    }

    public float getChunkProgress() {
        return chunkProgress;
    }

    public float getChunkProgressCur() {
        return chunkProgressCur;
    }

    /**
     * 分片状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 分片md5
     */
    public String getChunkMd5() {
        return chunkMd5;
    }

    public String getError() {
        return error;
    }

    public String getRecId() {
        return recId;
    }

    public boolean isPictureShow() {
        return pictureShow;
    }

    public boolean isRetry() {
        return retry;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public long getOffset() {
        return offset;
    }

    public String getToken() {
        return token;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getChunkToken() {
        return chunkToken;
    }

    public void setChunkId(int chunkId) {
        this.chunkId = chunkId;
    }

    public void setChunkProgress(float chunkProgress) {
        this.chunkProgress = chunkProgress;
    }

    public void setChunkProgressCur(float chunkProgressCur) {
        this.chunkProgressCur = chunkProgressCur;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setChunkMd5(String chunkMd5) {
        this.chunkMd5 = chunkMd5;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setPictureShow(boolean pictureShow) {
        this.pictureShow = pictureShow;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setChunkToken(String chunkToken) {
        this.chunkToken = chunkToken;
    }

    public String getChunkPath() {
        return chunkPath;
    }

    public void setChunkPath(String chunkPath) {
        this.chunkPath = chunkPath;
    }
}

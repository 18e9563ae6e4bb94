/*
 * Models a response with a status and a Data record. Data gives a chunk size, an already-uploaded
 * count, a chunk token and a flag for md5 checking. Both classes are @Keep holders with unchecked
 * accessors, and Data is static so a parser can create it on its own.
 */
package com.ali.android.record.bridge.upload.bean;

import android.support.annotation.Keep;

@Keep
public class UploadVideoInfoBean {
    private int status;

    private Data data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "UploadVideoInfoBean(" +
                "status=" + getStatus() +
                ", data=" + getData() +
                ")";
    }

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    @Keep
    public static class Data {
        private long chunkSize;
        /**
         * Nothing here requires chunkSize to be nonzero or haveUpload to be a multiple of
         * chunkSize; both are stored exactly as received.
         */
        private long haveUpload;
        private String chunkToken;
        /**
         * False until setCheckMd5 is called, since boolean fields start false.
         */
        private boolean checkMd5;

        public void setChunkSize(long chunkSize) {
            this.chunkSize = chunkSize;
        }

        public void setHaveUpload(long haveUpload) {
            this.haveUpload = haveUpload;
        }

        public void setChunkToken(String chunkToken) {
            this.chunkToken = chunkToken;
        }

        public void setCheckMd5(boolean checkMd5) {
            this.checkMd5 = checkMd5;
        }

        @Override
        public String toString() {
            return "UploadVideoInfoBean.Data(" +
                    "chunkSize=" + getChunkSize() +
                    ", haveUpload=" + getHaveUpload() +
                    ", chunkToken=" + getChunkToken() +
                    ", checkMd5=" + isCheckMd5() +
                    ")";
        }

        public long getChunkSize() {
            return chunkSize;
        }

        public long getHaveUpload() {
            return haveUpload;
        }

        public String getChunkToken() {
            return chunkToken;
        }

        public boolean isCheckMd5() {
            return checkMd5;
        }
    }
}

/*
 * Models a token response: a status, then a data object holding one shared token and a list of
 * DetailBean entries. Each entry gives a file's name, suffix, chunk count and per-chunk tokens.
 * All three classes are @Keep holders with unchecked accessors, so a reflection-based parser can
 * fill them by name.
 */
package com.ali.android.record.bridge.upload.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class UploadTokeBean {
    private int status;

    private DataBean data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "UploadTokeBean(" +
                "status=" + getStatus() +
                ", data=" + getData() +
                ")";
    }

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Nested classes are static so a parser can build them without an enclosing instance.
     */
    @Keep
    public static class DataBean {

        private String token;

        private List<DetailBean> detail;


        @Override
        public String toString() {
            // The detail list is printed through List.toString, which calls each
            // DetailBean.toString in turn.
            return "UploadTokeBean.DataBean(" +
                    "token=" + getToken() +
                    ", detail=" + getDetail() +
                    ")";
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setDetail(List<DetailBean> detail) {
            this.detail = detail;
        }

        public String getToken() {
            return token;
        }


        public List<DetailBean> getDetail() {
            return detail;
        }

    }

    @Keep
    public static class DetailBean {

        private String name;
        private String fileType; // 文件后缀
        /**
         * chunkNum and the size of chunkToken are stored separately and never compared. A chunkNum
         * of 3 comes with three tokens only if the response supplied three.
         */
        private int chunkNum;  // 分片总数，
        private List<String> chunkToken; // 每个分片携带的token。

        public void setName(String name) {
            this.name = name;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public void setChunkNum(int chunkNum) {
            this.chunkNum = chunkNum;
        }

        public void setChunkToken(List<String> chunkToken) {
            this.chunkToken = chunkToken;
        }

        @Override
        public String toString() {
            return "UploadTokeBean.DetailBean(" +
                    "name=" + getName() +
                    ", fileType=" + getFileType() +
                    ", chunkNum=" + getChunkNum() +
                    ", chunkToken=" + getChunkToken() +
                    ")";
        }

        public String getName() {
            return name;
        }


        public String getFileType() {
            return fileType;
        }


        public int getChunkNum() {
            return chunkNum;
        }

        public List<String> getChunkToken() {
            return chunkToken;
        }

    }
}

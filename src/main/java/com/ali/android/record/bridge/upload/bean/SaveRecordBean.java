/*
 * Models a response with an integer status and a nested Data record describing a saved upload: id,
 * title, uploader uid and two long counters. Both classes are plain holders with unchecked
 * accessors. @Keep on each keeps their names available for reflection-based mapping.
 */
package com.ali.android.record.bridge.upload.bean;

import android.support.annotation.Keep;

@Keep
public class SaveRecordBean {
    private int status;
    private Data data;

    @Override
    public String toString() {
        // data is printed through Data.toString, so a null data prints as null.
        return "SaveRecordBean(" +
                "status=" + getStatus() +
                ", data=" + getData() +
                ")";
    }

    /**
     * Static nested class, so it can be created without an outer SaveRecordBean instance, as a
     * reflection-based parser needs.
     */
    @Keep
    public static class Data {
        private String id;
        private String title;
        private String uploader_uid;
        /**
         * have_upload and total_length are not checked against each other; nothing here keeps
         * have_upload at or below total_length or total_length above zero.
         */
        private long have_upload;
        private long total_length;

        @Override
        public String toString() {
            return "SaveRecordBean.Data(" +
                    "id=" + getId() +
                    ", title=" + getTitle() +
                    ", uploader_uid=" + getUploader_uid() +
                    ", have_upload=" + getHave_upload() +
                    ", total_length=" + getTotal_length() +
                    ")";
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUploader_uid() {
            return uploader_uid;
        }

        public long getHave_upload() {
            return have_upload;
        }

        public long getTotal_length() {
            return total_length;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUploader_uid(String uploader_uid) {
            this.uploader_uid = uploader_uid;
        }

        public void setHave_upload(long have_upload) {
            this.have_upload = have_upload;
        }

        public void setTotal_length(long total_length) {
            this.total_length = total_length;
        }
    }

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(Data data) {
        this.data = data;
    }
}

/*
 * Per-task record whose id, status and progress UploadManager and listeners read.
 */
package com.ali.android.record.bridge.upload.bean;

public class UploadBean {
    public UgcVideoInfo ugcVideoInfo = null;
    //trans workspace
    public String id;

    public String error;

    public int status;

    public int progress;

}

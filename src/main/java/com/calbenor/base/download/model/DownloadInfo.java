package com.calbenor.base.download.model;

public class DownloadInfo {
    //下载状态 0:等待 1:开始 2:下载中 3:取消 4:完成 5:失败 6:停止
    public int status;
    //下载进度
    public int progress;
    /**
     * Set only on failure (status 5), as a code string like "(code:1000)".
     */
    public String errorMessage;
    //下载请求
    public DownloadRequest request;
}

/*
 * Holds one download's URL, target path, expected MD5 and resume offset.
 */
package com.calbenor.base.download.model;

public class DownloadRequest {
    //下载地址
    public String url;
    //文件路径
    public String filePath;
    //文件md5
    public String md5;
    //已经下载的字节数
    public long downloadedBytes;
}

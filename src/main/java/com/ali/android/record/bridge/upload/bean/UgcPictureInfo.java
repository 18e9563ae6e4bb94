/*
 * Public fields describing one picture file, including its md5, length, path and token list.
 */
package com.ali.android.record.bridge.upload.bean;

import java.util.List;

public class UgcPictureInfo {
    public String title;
    public String ext;
    public String name;
    public String md5;
    public String fileType;
    public long length;
    public String path;
    public List<String> pictureTokens;
}

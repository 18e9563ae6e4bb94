/*
 * Describes one video or picture post to be uploaded: local paths, post text and tags, capture
 * settings, location, lengths, md5 values, chunk tokens and a retry count. UploadManager saves
 * lists of these as JSON and reads them back. For that reason all fields are public, and the class
 * is Serializable with a fixed serialVersionUID.
 */
package com.ali.android.record.bridge.upload.bean;

import com.ali.android.record.utils.UploadBeanBuilder;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class UgcVideoInfo implements Serializable {
    public String videoId;
    public String mergeVideoId;

    public String videoPath;//本地视频路径
    public String coverPath;
    public String workspace;

    public String title = "";
    public String atUids = "";
    public String atUserDetail = "";
    public String tag = "";
    /**
     * Most text fields start as empty strings and uid starts as "-1"; paths, md5 values, tokens
     * and lists start as null.
     */
    public String uid = "-1";
    public String musicId = "";
    public int musicSource = 1;
    public long duration;

    public boolean autoPost = false;
    public boolean userSetCover = false;

    public int isFrontCamera = -1;
    public int videoType; // 录制类型
    public String followVideoId = ""; // 跟拍视频的videoId
    public String magicEmojiId = "";//魔灵id，可能为空
    public String staticStickerId = "";//静态贴纸id，可能为空
    public String filterId = "";//滤镜id，可能为空
    public String beautyId = "";//美颜id，可能为空
    public String filterName = "";//滤镜name，可能为空
    public String recordId = "";//录制id

    public String videoSourceMd5 = "";//本地视频文件md5

    public int creationType;
    public String gs = "";

    //locate info
    public String city = "";
    public String province = "";
    public String nation = "";
    public String district = "";
    public int locateStatus = 0;

    public boolean showWalletGuide;
    public String taskToken;
    /**
     * LinkedHashMap keeps the pictures in the order they were put in.
     */
    public LinkedHashMap<String, UgcPictureInfo> picInfoMap;
    private static final long serialVersionUID = -6345199351366238298L;

    public long coverLength;
    public long videoLength;

    public String coverMd5;
    public String videoMd5;

    public String uploadUrl;

    public int totalChunkNum;

    public List<String> videoChunckTokens;
    public List<String> imgChunckTokens;

    public int resType;

    public UploadBeanBuilder.FastUploadInfo fastUploadInfo;

    public String walletToken; // 红包id

    public int hasRetry = 0;


}

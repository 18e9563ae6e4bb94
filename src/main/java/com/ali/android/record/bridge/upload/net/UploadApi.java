/*
 * Static wrappers for the upload server's calls. Each builds a RequestParams and hands it to
 * HttpClient, which returns a parsed bean or throws MGException. fetchUploadUrl queries the
 * settings gateway. The others send a "method" action (getuploadtoken, uploadchunk, getchunkinfo,
 * mergefile or saverecord) plus a pictureShow flag to the upload URL carried by the UgcVideoInfo
 * or ChunkInfoBean. The class keeps no state, so each call depends only on what the passed bean
 * holds.
 */
package com.ali.android.record.bridge.upload.net;

import com.alibaba.fastjson.JSON;
import com.ali.android.record.bridge.upload.bean.ChunkInfoBean;
import com.ali.android.record.bridge.upload.bean.SaveRecordBean;
import com.ali.android.record.bridge.upload.bean.UgcVideoInfo;
import com.ali.android.record.bridge.upload.bean.UploadTokeBean;
import com.ali.android.record.bridge.upload.bean.UploadUrlBean;
import com.ali.android.record.bridge.upload.bean.UploadVideoInfoBean;
import com.ali.android.record.utils.MediaFileHelper;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.MGException;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.FileUtils;

import java.io.InputStream;

public class UploadApi {

    public static UploadUrlBean fetchUploadUrl() throws MGException {
        RequestParams params = new RequestParams();

        params.putParam("clientid", AppSettings.getClientId());
        String url = UrlConfig.buildUrl("/gateway/settings/v1/ugc_upload");
        return HttpClient.requestObject(url, params, UploadUrlBean.class);
    }

    public static UploadTokeBean fetchUploadToken(UgcVideoInfo ugcVideoInfo)
            throws MGException {
        RequestParams params = new RequestParams();

        params.putParam("method", "getuploadtoken");
        params.putParam("pictureShow", String.valueOf
                (MediaFileHelper.isPictureType(ugcVideoInfo.resType)));

        // detail is a string MediaFileHelper derives from the whole video info. resType is also
        // sent on its own as an int.
        String detail = MediaFileHelper.buildDetail(ugcVideoInfo);

        params.putParam("detail", detail);
        params.putInt("resType", ugcVideoInfo.resType);
        // No URL is built here, so the video info must already carry the upload URL.
        String url = ugcVideoInfo.uploadUrl;

        return HttpClient.requestObject(url, params, UploadTokeBean.class);
    }

    public interface UploadProgressListener {
        /**
         * 上传进度回调
         *
         * @param progress
         */
        void onProgress(int progress);
    }

    public static UploadVideoInfoBean uploadChunk(final ChunkInfoBean chunkInfoBean,
                                                  final long baseLength,
                                                  final UploadProgressListener listener) throws
            MGException {
        RequestParams params = new RequestParams();

        params.putParam("method", "uploadchunk");
        params.putParam("pictureShow", String.valueOf(chunkInfoBean
                .isPictureShow()));
        // offset is sent as 0. The chunk's position in the file is applied instead by opening the
        // input stream at getOffset() below.
        params.putInt("offset", 0);

        params.putParam("token", chunkInfoBean.getToken());
        // length and chunkSize both carry the chunk size.
        params.putLong("length", chunkInfoBean.getChunkSize());
        params.putParam("chunkToken", chunkInfoBean.getChunkToken());
        params.putLong("chunkSize", chunkInfoBean.getChunkSize());
        params.putParam("chunkMd5", chunkInfoBean.getChunkMd5());
        InputStream inputStream = FileUtils.openInputStream(
                chunkInfoBean.getChunkPath(), chunkInfoBean.getOffset());
        // The stream's declared length is the chunk size, so only one chunk's bytes are attached
        // even when more of the file follows the offset.
        params.setStream("data", chunkInfoBean.getChunkPath(),
                inputStream,
                chunkInfoBean.getChunkSize(), "");

        // Progress is computed relative to one chunk as (baseLength + current) * 100 / chunkSize.
        // Example: baseLength 0, chunkSize 1,000,000 and 250,000 bytes sent gives 25. The listener
        // is called without a null check, and a chunkSize of 0 makes the long division throw
        // ArithmeticException.
        String result = HttpClient.uploadFile(
                chunkInfoBean.getUploadUrl(),
                params, (total, currentProgress) ->
                        listener.onProgress((int) ((baseLength + currentProgress) * 100
                                / chunkInfoBean.getChunkSize())));
        // Parse failures are wrapped in MGException, so callers handle one checked exception type,
        // the same type RetryPolicy inspects.
        try {
            return JSON.parseObject(result, UploadVideoInfoBean.class);
        } catch (Exception e) {
            throw new MGException(e);
        }
    }

    public static UploadVideoInfoBean queryChunkInfo(ChunkInfoBean chunkInfoBean)
            throws MGException {
        RequestParams params = new RequestParams();
        // Sends the same chunk identity as uploadChunk (token, chunkToken, chunkMd5, chunkSize)
        // but no data, to ask the server about that chunk.
        params.putParam("method", "getchunkinfo");
        params.putParam("pictureShow", String.valueOf(chunkInfoBean
                .isPictureShow()));
        params.putParam("chunkMd5", chunkInfoBean.getChunkMd5());
        params.putLong("chunkSize", chunkInfoBean.getChunkSize());
        params.putParam("chunkToken", chunkInfoBean.getChunkToken());
        params.putParam("token", chunkInfoBean.getToken());

        return HttpClient.requestObject(
                chunkInfoBean.getUploadUrl(), params, UploadVideoInfoBean.class);
    }

    public static UploadVideoInfoBean mergeFile(UgcVideoInfo ugcVideoInfo)
            throws MGException {

        RequestParams params = new RequestParams();
        // Only the task token identifies what to merge; no chunk list is sent.
        params.putParam("method", "mergefile");
        params.putParam("pictureShow", String.valueOf
                (MediaFileHelper.isPictureType(ugcVideoInfo.resType)));
        params.putParam("token", ugcVideoInfo.taskToken);

        String url = ugcVideoInfo.uploadUrl;
        return HttpClient.requestObject(url, params, UploadVideoInfoBean.class);

    }

    /**
     * Sends taskToken plus the post's metadata. userSetCover is sent as the string "1" or "0",
     * while isFrontCamera (1 front, 0 rear, -1 unknown) goes through putInt.
     */
    public static SaveRecordBean saveRecord(UgcVideoInfo ugcVideoInfo) throws MGException {
        RequestParams params = new RequestParams();

        params.putParam("method", "saverecord");
        params.putParam("pictureShow", String.valueOf
                (MediaFileHelper.isPictureType(ugcVideoInfo.resType)));
        // pictureShow and resType are sent as a pair here, as in fetchUploadToken.
        params.putParam("token", ugcVideoInfo.taskToken);
        params.putInt("resType", ugcVideoInfo.resType);

        String transferExpand = MediaFileHelper.buildTransferExpand(ugcVideoInfo);

        params.putParam("transferExpand", transferExpand);

        params.putParam("hashtag", ugcVideoInfo.tag);

        params.putInt("is_front_camera", ugcVideoInfo.isFrontCamera);

        params.putParam("atUserDetail", ugcVideoInfo.atUserDetail);
        params.putParam("music_id", ugcVideoInfo.musicId);
        params.putParam("videoPath", ugcVideoInfo.videoPath);
        params.putInt("music_source", ugcVideoInfo.musicSource);
        params.putParam("user_upload_snapshot", ugcVideoInfo.userSetCover ? "1" : "0");
        params.putParam("title", ugcVideoInfo.title);
        params.putParam("atUids", ugcVideoInfo.atUids);
        params.putLong("duration", ugcVideoInfo.duration);

        params.putParam("merge_video_id", ugcVideoInfo.mergeVideoId);
        params.putParam("follow_video_id", ugcVideoInfo.followVideoId);
        params.putParam("magic_emoji_id", ugcVideoInfo.magicEmojiId);
        params.putParam("static_sticker_id", ugcVideoInfo.staticStickerId);
        params.putParam("filter_ids", ugcVideoInfo.filterId);
        params.putParam("filter_name", ugcVideoInfo.filterName);
        params.putParam("beauty_ids", ugcVideoInfo.beautyId);

        params.putParam("gs", ugcVideoInfo.gs);
        params.putParam("city", ugcVideoInfo.city);
        params.putParam("nation", ugcVideoInfo.nation);
        params.putParam("province", ugcVideoInfo.province);
        params.putParam("district", ugcVideoInfo.district);
        params.putInt("locateStatus", ugcVideoInfo.locateStatus);

        // 极速上传
        if (ugcVideoInfo.fastUploadInfo != null) {
            // Without fastUploadInfo, neither serialNo nor sequenceNo is sent.
            params.putParam("serialNo", ugcVideoInfo.fastUploadInfo.getSerialNo());
            params.putParam("sequenceNo",
                    ugcVideoInfo.fastUploadInfo.getSequenceNo());
        }

        String url = ugcVideoInfo.uploadUrl;

        return HttpClient.requestObject(url, params, SaveRecordBean.class);
    }

}

/*
 * Builds an UploadBean from an edited Video, with optional fast-upload info and a report log.
 * build copies the video's fields into a UgcVideoInfo and joins sticker and effect ids into comma
 * lists. It also fills in camera and music details, and for picture resources it adds a map of
 * per-file info. withVideo must be called before build, which uses video and its cover with no
 * null check. The other setters may be skipped.
 */
package com.ali.android.record.utils;

import android.text.TextUtils;

import com.ali.android.record.helper.AtUserNavigator;
import com.ali.android.record.bean.PasterDescriptor;
import com.ali.android.record.bridge.upload.bean.UgcPictureInfo;
import com.ali.android.record.bridge.upload.bean.UgcVideoInfo;
import com.ali.android.record.bridge.upload.bean.UploadBean;
import com.ali.android.record.nier.model.Clip;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.CropLog;
import com.ali.android.record.nier.model.log.ReportLog;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.Md5Util;

import java.beans.ConstructorProperties;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

public class UploadBeanBuilder {
    private Video video;
    private FastUploadInfo uploadInfo;
    private ReportLog reportLog;

    private UploadBeanBuilder() {}

    public static UploadBeanBuilder create() {
        return new UploadBeanBuilder();
    }

    public UploadBeanBuilder withVideo(Video video) {
        this.video = video;
        return this;
    }

    public UploadBeanBuilder withFastUploadInfo(FastUploadInfo fastUploadInfo) {
        this.uploadInfo = fastUploadInfo;
        return this;
    }

    public UploadBeanBuilder withReportLog(ReportLog reportLog) {
        this.reportLog = reportLog;
        return this;
    }

    /**
     * The fill order matters: fillPictureInfo runs after the music fields, so it can reset
     * musicSource for picture posts that have no music.
     */
    public UploadBean build() {
        UgcVideoInfo ugcVideoInfo = new UgcVideoInfo();
        ugcVideoInfo.workspace = video.getWorkspace();
        ugcVideoInfo.fastUploadInfo = uploadInfo;
        ugcVideoInfo.resType = video.getResType();

        ugcVideoInfo.coverPath = video.getCover().getImagePath();
        ugcVideoInfo.title = video.getTitle();
        ugcVideoInfo.atUids = AtUserNavigator.getAtUidsFromVideo(video);
        ugcVideoInfo.atUserDetail = AtUserNavigator.toUploadJson(video.getAtUidBeans());
        ugcVideoInfo.tag = video.getTopic();
        ugcVideoInfo.videoPath = video.getVideoPath();
        // Hashes the file at the video path on the calling thread.
        ugcVideoInfo.videoSourceMd5 = Md5Util.getFileMd5(video.getVideoPath());
        ugcVideoInfo.duration = video.getBaseInfo().getDuartion();
        ugcVideoInfo.recordId = AnalyticsUtils.getRecId();

        if (video.getWallet() != null) {
            ugcVideoInfo.walletToken = video.getWallet().getWalletToken();
            ugcVideoInfo.videoType = video.getWallet().getVideoType();
            ugcVideoInfo.showWalletGuide = video.getWallet().isShowWalletGuide();
        }

        if (video.getLocation() != null) {
            ugcVideoInfo.gs = video.getLocation().getGs();
            ugcVideoInfo.city = video.getLocation().getCity();
            ugcVideoInfo.province = video.getLocation().getProvince();
            ugcVideoInfo.district = video.getLocation().getDistrict();
            ugcVideoInfo.nation = video.getLocation().getNation();
            ugcVideoInfo.locateStatus = video.getLocation().getLocateStatus();
        }
        ugcVideoInfo.userSetCover = video.getCover().isUserSet();
        ugcVideoInfo.uid = ServiceRegistry.getUserManager().getUid();

        // 合拍视频
        if (VideoTypeUtil.isResType3(video) && video.getDuet() != null) {
            ugcVideoInfo.mergeVideoId = video.getDuet().getVideoId();
        }

        // 跟拍视频
        if (VideoTypeUtil.isResType4(video) && video.getRecreate() != null) {
            ugcVideoInfo.followVideoId = video.getRecreate().getVideoId();
        }

        fillEffectIds(ugcVideoInfo);

        // Joins the sticker ids with commas, so ids 12 and 7 give "12,7". Because the list is not
        // empty there is always a trailing comma, and deleteCharAt removes it.
        if (!CollectionUtils.isEmpty(video.getPasters())) {
            StringBuilder pasterIds = new StringBuilder();
            for (PasterDescriptor pasterDescriptor : video.getPasters()) {
                pasterIds.append(pasterDescriptor.id);
                pasterIds.append(",");
            }
            pasterIds.deleteCharAt(pasterIds.length() - 1);
            ugcVideoInfo.staticStickerId = pasterIds.toString();
        }

        if (video.getFilter() != null) {
            ugcVideoInfo.filterName = video.getFilter().getName();
        }

        // Camera and music fields are filled only when a report log was given. "front" maps to 1,
        // "rear" to 0, and anything else to -1. Music from the report log wins, and the video's
        // own music is used only when the log has none.
        if (reportLog != null) {
            ugcVideoInfo.autoPost = reportLog.isAutoPost();
            if (reportLog.getRecordLog() != null) {
                String camera = reportLog.getRecordLog().getCamera();
                if ("front".equals(camera)) {
                    ugcVideoInfo.isFrontCamera = 1;
                } else if ("rear".equals(camera)) {
                    ugcVideoInfo.isFrontCamera = 0;
                } else {
                    ugcVideoInfo.isFrontCamera = -1;
                }
            }

            if (reportLog.getMusicLog() != null) {
                ugcVideoInfo.musicId = reportLog.getMusicLog().getMusicId();
                ugcVideoInfo.musicSource = reportLog.getMusicLog().getMusicType();
                ugcVideoInfo.creationType = reportLog.getMusicLog().getCreationType();
            } else if (video.getMusic() != null) {
                ugcVideoInfo.musicId = video.getMusic().getId();
                ugcVideoInfo.musicSource = video.getMusic().getType();
                ugcVideoInfo.creationType = video.getMusic().getCreationType();
            }
        }
        fillPictureInfo(ugcVideoInfo);

        UploadBean uploadBean = new UploadBean();
        uploadBean.ugcVideoInfo = ugcVideoInfo;

        return uploadBean;
    }

    /**
     * Reads the makeup, filter and magic ids of every recorded clip. Each kind gets its own comma
     * list in order of first appearance, skipping empty ids, "0" and repeats. So filter ids "3",
     * "0", "3", "5" give "3,5".
     */
    private void fillEffectIds(UgcVideoInfo ugcVideoInfo) {
        if (video.getRecord() != null) {
            List<Clip> videoClips = video.getRecord().getVideoClips();
            if (!CollectionUtils.isEmpty(videoClips)) {
                List<String> addedMakeupId = new ArrayList<>();
                List<String> addedFilterId = new ArrayList<>();
                List<String> addedMagicId = new ArrayList<>();

                StringBuilder makeupIds = new StringBuilder();
                StringBuilder filterIds = new StringBuilder();
                StringBuilder magicIds = new StringBuilder();

                for (Clip clip : videoClips) {
                    String makeupId = clip.getMakeupId();
                    if (!CollectionUtils.isEmpty(makeupId) && !"0".equals(makeupId) && !addedMakeupId.contains(makeupId)) {
                        addedMakeupId.add(makeupId);
                        makeupIds.append(makeupId);
                        makeupIds.append(",");
                    }

                    String filterId = clip.getFilterId();
                    if (!CollectionUtils.isEmpty(filterId) && !"0".equals(filterId) && !addedFilterId.contains(filterId)) {
                        addedFilterId.add(filterId);
                        filterIds.append(filterId);
                        filterIds.append(",");
                    }

                    String magicId = clip.getMagicId();
                    if (!CollectionUtils.isEmpty(magicId) && !"0".equals(magicId) && !addedMagicId.contains(magicId)) {
                        addedMagicId.add(magicId);
                        magicIds.append(magicId);
                        magicIds.append(",");
                    }
                }

                // A field is written only if some id was collected. The trailing comma is removed
                // first.
                if (makeupIds.length() > 0) {
                    makeupIds.deleteCharAt(makeupIds.length() - 1);
                    ugcVideoInfo.beautyId = makeupIds.toString();
                }

                if (filterIds.length() > 0) {
                    filterIds.deleteCharAt(filterIds.length() - 1);
                    ugcVideoInfo.filterId = filterIds.toString();
                }

                if (magicIds.length() > 0) {
                    magicIds.deleteCharAt(magicIds.length() - 1);
                    ugcVideoInfo.magicEmojiId = magicIds.toString();
                }
            }
        }
    }

    /**
     * For picture resources, lists each local picture as "picture" and any music file as "music".
     * The LinkedHashMap keeps this order. Entries are keyed by safe name, so a later file with the
     * same safe name replaces an earlier one.
     */
    private void fillPictureInfo(UgcVideoInfo ugcVideoInfo) {
        if (MediaFileHelper.isPictureType(ugcVideoInfo.resType)) {
            ArrayList<String> picturePaths = video.getLocalMediaList();
            if (!CollectionUtils.isEmpty(picturePaths)) {
                LinkedHashMap<String, UgcPictureInfo> picInfoMap = new LinkedHashMap<>();
                for (String picturePath : picturePaths) {
                    addPicture(picInfoMap, picturePath, "picture");
                }

                if (video.getMusic() != null && !TextUtils.isEmpty(video.getMusic().getPath())) {
                    addPicture(picInfoMap, video.getMusic().getPath(), "music");
                }

                // Picture posts with no music get musicSource 0, whatever the report log set.
                if (video.getMusic() == null) {
                    ugcVideoInfo.musicSource = 0;
                }

                ugcVideoInfo.picInfoMap = picInfoMap;
            }
        }
    }

    /**
     * The extension is the text after the last dot, so "a.jpg" gives "jpg". A name with no dot
     * gives the whole name.
     */
    private void addPicture(LinkedHashMap<String, UgcPictureInfo> picInfoMap, String picturePath, String fileType) {
        File picFile = new File(picturePath);
        String name = picFile.getName();
        String safeName = MediaFileHelper.toSafeName(name);
        UgcPictureInfo ugcPictureInfo = new UgcPictureInfo();
        ugcPictureInfo.name = safeName;
        ugcPictureInfo.length = picFile.length();
        ugcPictureInfo.fileType = fileType;
        ugcPictureInfo.path = picFile.getAbsolutePath();
        ugcPictureInfo.md5 = Md5Util.getFileMd5(picFile.getAbsolutePath());
        ugcPictureInfo.ext = name.substring(name.lastIndexOf(".") + 1);

        picInfoMap.put(safeName, ugcPictureInfo);
    }

    /**
     * Serializable fast-upload details, stored as they are in UgcVideoInfo.fastUploadInfo. The
     * package-private constructor is used by the Lombok builder.
     */
    @Getter
    @Builder
    public static class FastUploadInfo implements Serializable {
        private static final long serialVersionUID = 6339146024637357616L;
        String serialNo;
        String sequenceNo;
        String sequenceCount;
        CropLog cropLog;

        @ConstructorProperties({"serialNo", "sequenceNo", "sequenceCount", "cropLog"})
        FastUploadInfo(String serialNo, String sequenceNo, String sequenceCount, CropLog cropLog) {
            this.serialNo = serialNo;
            this.sequenceNo = sequenceNo;
            this.sequenceCount = sequenceCount;
            this.cropLog = cropLog;
        }
    }
}

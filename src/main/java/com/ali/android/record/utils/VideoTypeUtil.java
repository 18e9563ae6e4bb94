/*
 * Classifies a Video by its integer resource type and prepares what a video needs before use: its
 * workspace, its cover image and its BaseInfo metadata. The type sets nest: the supported types
 * are 1, 3, 4 and 6; importable adds 2 and 7; exportable adds 5. ensureWorkspace and ensureCover
 * set the static StoragePaths workspace, because new file paths are placed in it. getDuration
 * fills BaseInfo only on demand. A separate static pair records whether hardware encoding may be
 * used, decided once by initEncoder.
 */
package com.ali.android.record.utils;

import android.os.Build;

import com.ali.android.record.controller.capture.ui.helper.VideoProbe;
import com.ali.android.record.draft.DraftManager;
import com.ali.android.record.nier.model.BaseInfo;
import com.ali.android.record.nier.model.Clip;
import com.ali.android.record.nier.model.Cover;
import com.ali.android.record.nier.model.Video;
import com.garbeto.media.facade.DeviceCapability;
import com.garbeto.media.facade.MediaFileInfo;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;

public class VideoTypeUtil {

    /**
     * Same set as isImportableType: 1, 2, 3, 4, 6 and 7.
     */
    public static boolean isDraftVideo(Video video) {
        return isImportableType(video.getResType());
    }

    public static boolean isResType1(Video video) {
        return video.getResType() == 1;
    }

    public static boolean isResType3(Video video) {
        return isResTypeThree(video.getResType());
    }

    public static boolean isResType6(Video video) {
        return isResTypeSix(video.getResType());
    }

    public static boolean isResType4(Video video) {
        return video.getResType() == 4;
    }

    public static boolean isResType3Or4(Video video) {
        return isResType3(video) || isResType4(video);
    }

    public static boolean isResType2(Video video) {
        return video.getResType() == 2;
    }

    public static boolean isResType5Video(Video video) {
        return isResTypeFive(video.getResType());
    }

    public static boolean isResType7(Video video) {
        return video.getResType() == 7;
    }

    public static boolean hasDuetMusicOrMagic(Video video) {
        // Because && binds tighter than ||, a duet origin counts only when the origin is non-null;
        // any music or magic on its own also returns true.
        return video.getOrigin() != null && video.getOrigin().isDueted() || video.getMusic() != null || video.getMagic() != null;
    }

    public static boolean isSupportedType(int videoType) {
        for (int type : new int[]{1, 3, 4, 6}) {
            if (videoType == type) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImportableType(int videoType) {
        return isSupportedType(videoType) || videoType == 2 || videoType == 7;
    }

    public static boolean isResTypeThree(int resType) {
        return resType == 3;
    }

    public static boolean isResTypeFive(int resType) {
        return resType == 5;
    }

    public static boolean isResTypeSix(int resType) {
        return resType == 6;
    }

    /**
     * Adds type 5 to the importable set, so only types 1 to 7 pass.
     */
    public static boolean isExportableType(int videoType) {
        return isImportableType(videoType) || isResTypeFive(videoType);
    }

    public static boolean isResTypeOneOrTwo(int resType) {
        if (resType == 1 || resType == 2) {
            return true;
        }
        return false;
    }

    // A media file counts as valid once it is larger than 1 KB.
    public static boolean isValidMediaFile(String source) {
        return FileUtils.isLargerThan(source, 1024);
    }

    /**
     * Acts only when the cover is missing or its image file is absent; an existing cover object
     * keeps its path and only the file is generated again.
     */
    public static void ensureCover(Video video) {
        if (video == null) return;
        if (video.getCover() == null || !FileUtils.isFileExists(video.getCover().getImagePath())) {
            if (video.getCover() == null) {
                // newImagePath reads the shared workspace, so it is set to the video's own
                // workspace first and cleared to null afterwards, and any workspace set earlier is
                // lost.
                StoragePaths.setWorkspace(video.getWorkspace());//ensure StoragePaths workspace must be set
                Cover cover = new Cover();
                cover.setImagePath(StoragePaths.newImagePath());
                video.setCover(cover);
                // The draft is saved only when the video has a workspace, so the new cover path is
                // stored with it.
                if (!CollectionUtils.isEmpty(video.getWorkspace())) {
                    DraftManager.saveDraft(video, null);
                }
                StoragePaths.setWorkspace(null);
            }
            // Images are produced only for scene 1: importable types get a frame from the video
            // source, and type 5 gets a copy of its first existing local media file.
            if (video.getScene() == 1) {
                if (VideoTypeUtil.isImportableType(video.getResType())) {
                    String videoSource = findVideoSource(video);
                    if (!CollectionUtils.isEmpty(videoSource)) {
                        CoverUtil.generateCoverFromVideo(videoSource, video.getCover().getImagePath(), null);
                    }
                } else if (VideoTypeUtil.isResTypeFive(video.getResType())) {
                    String photo = findLocalMediaSource(video);
                    if (!CollectionUtils.isEmpty(photo)) {
                        FileUtils.copyFile(photo, video.getCover().getImagePath());
                    }
                }
            }
        }
    }

    /**
     * Falls back to the recorded clips only when the video's own file is missing or 1 KB or
     * smaller, and returns an empty string when nothing qualifies.
     */
    private static String findVideoSource(Video video) {
        if (VideoTypeUtil.isValidMediaFile(video.getPath())) {
            return video.getPath();
        }
        if (video.getRecord() != null && !CollectionUtils.isEmpty(video.getRecord().getVideoClips())) {
            for (Clip clip : video.getRecord().getVideoClips()) {
                if (VideoTypeUtil.isValidMediaFile(clip.getPath())) {
                    return video.getRecord().getVideoClips().get(0).getPath();
                }
            }
        }
        return "";
    }

    /**
     * Returns the first listed path whose file exists, or an empty string.
     */
    private static String findLocalMediaSource(Video video) {
        if (!CollectionUtils.isEmpty(video.getLocalMediaList())) {
            for (String media : video.getLocalMediaList()) {
                if (FileUtils.isFileExists(media)) {
                    return media;
                }
            }
        }
        return "";
    }

    /**
     * An empty workspace gets a fresh timestamp name stored on the video; otherwise the video's
     * workspace becomes the shared one.
     */
    public static void ensureWorkspace(Video video) {
        if (CollectionUtils.isEmpty(video.getWorkspace())) {
            video.setWorkspace(StoragePaths.refreshWorkspace());
        } else {
            StoragePaths.setWorkspace(video.getWorkspace());
        }
    }

    public static boolean isDraftType(String tag) {
        return "draft".equals(tag);
    }

    /**
     * Writes a new cover frame into the current workspace, so the workspace must be set before
     * this is called.
     */
    private static BaseInfo buildBaseInfo(String path) {
        MediaFileInfo fileInfo = new MediaFileInfo(path);
        String cover = StoragePaths.newImagePath();
        CoverUtil.generateCoverFromVideo(path, cover, null);
        BaseInfo baseInfo = new BaseInfo();
        baseInfo.setInitVideo(path);
        baseInfo.setInitCover(cover);
        baseInfo.setWidth(fileInfo.getWidth());
        baseInfo.setHeight(fileInfo.getHeight());
        baseInfo.setDuartion(fileInfo.getDuration());
        return baseInfo;
    }

    public static void loadBaseInfo(Video video) {
        // Type 5 takes its size and rotation from a probe of its first local media file, which
        // also becomes the cover; no duration is set on this path.
        if (isResType5Video(video)) {
            String photo = findLocalMediaSource(video);
            VideoProbe videoProbe = new VideoProbe(photo);
            BaseInfo baseInfo = new BaseInfo();
            baseInfo.setInitCover(photo);
            baseInfo.setDegree(videoProbe.getRotation());
            baseInfo.setWidth(videoProbe.getWidth());
            baseInfo.setHeight(videoProbe.getHeight());
            video.setBaseInfo(baseInfo);
        } else {
            video.setBaseInfo(buildBaseInfo(video.getPath()));
        }
    }

    public static void ensureBaseInfo(Video video) {
        if (video.getBaseInfo() == null) {
            loadBaseInfo(video);
        }
    }

    /**
     * Returns 0 unless the video file is larger than 1 KB, and builds BaseInfo on first use.
     */
    public static long getDuration(Video video) {
        long duration = 0;
        if (VideoTypeUtil.isValidMediaFile(video.getPath())) {
            VideoTypeUtil.ensureBaseInfo(video);
            duration = video.getBaseInfo().getDuartion();
        }
        return duration;
    }

    /**
     * Stays true until initEncoder runs, so isHardwareEncodeEnabled can return true before
     * initialization on API 18 and above.
     */
    private static boolean hardwareEncodeEnabled = true;

    private static boolean initialized = false;

    public static void initEncoder() {
        DeviceCapability.isSurfaceFormatSupported(AppContext.getAppContext());
        // Online config turns hardware encoding off when forbidden; otherwise the device's
        // MediaCodec check decides.
        hardwareEncodeEnabled = RecordOnlineConfig.isForbidden() ? false : DeviceCapability.canUseMediaCodec();
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isHardwareEncodeEnabled() {
        // Below API 18 this always returns false, whatever initEncoder decided.
        if (Build.VERSION.SDK_INT < 18) return false;
        return hardwareEncodeEnabled;
    }
}

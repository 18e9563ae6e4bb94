/*
 * Reads, writes, validates and opens video drafts, each kept in its own workspace folder.
 * saveConfig writes the Video as JSON to draft.config. loadVideo reads it back through three
 * fallbacks: Gson into Video, then hand-picked JSON fields, then a scan of the folder for the
 * newest video_ and image_ files. isVideoValid gates each use of a loaded draft and may rewrite it
 * into a plain local-file draft (scene 2, resType 1) that opens in the editor. A restore mark, the
 * workspace name stored under an SpUtil key, lets promptRestore offer to reopen that draft later.
 */
package com.ali.android.record.draft;

import android.app.Activity;
import android.content.Context;

import com.ali.android.R;
import com.ali.android.record.RecordLogger;
import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.nier.model.Clip;
import com.ali.android.record.nier.model.Cover;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.RecordNav;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.VideoTypeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.JsonUtils;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.widget.dialog.CommonDialog;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理草稿
 *
 */
class DraftHelper {

    /**
     * Serialization and write failures are only printed. DraftStore.saveDraftSync therefore still
     * lists the draft even when draft.config was not written.
     */
    public static void saveConfig(Video video) {
        String filePath = StoragePaths.getWorkspaceSubdir(video.getWorkspace())
                + "draft.config";
        try {
            String text = new Gson().toJson(video);
            FileUtils.writeStringToFile(text, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Video loadVideo(String workspace) {
        String configFilePath = StoragePaths.getWorkspaceSubdir(workspace)
                + "draft.config";
        String configString = FileUtils.readString(configFilePath);

        Video video = null;

        try {
            Gson gson = new Gson();
            // Gson returns null for a null or empty string, and only JsonParseException, which
            // covers malformed JSON, is caught here. In either case video stays null and the
            // fallbacks below run.
            video = gson.fromJson(configString, Video.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        // isVideoValid may turn the draft into a local-file draft before it is returned.
        if (isVideoValid(video)) {
            return video;
        }
        video = buildFromConfig(configString, workspace);
        if (isVideoValid(video)) {
            return video;
        }
        // The scan result is returned without a validity check, which is why callers such as
        // openDraftById run isVideoValid again.
        return scanVideoFromFiles(workspace);
    }

    /**
     * Fallback for configs Gson cannot map. It takes the video path from "path", else from
     * baseInfo.initVideo, else from the storePath of the first clip in record.videoClips, keeping
     * the first that VideoTypeUtil accepts. It returns null if the text is not a JSON object or
     * none of the three is valid.
     */
    private static Video buildFromConfig(String configText, String workspace) {
        JSONObject config = JsonUtils.parseObject(configText);
        if (config == null) {
            return null;
        }

        String videoPath = JsonUtils.getString(config, "path");
        if (!VideoTypeUtil.isValidMediaFile(videoPath)) {
            videoPath = JsonUtils.getNestedString(config, "baseInfo", "initVideo");
        }

        if (!VideoTypeUtil.isValidMediaFile(videoPath)) {
            JSONObject record = JsonUtils.getObject(config, "record");
            if (null != record) {
                JSONArray clips = JsonUtils.getArray(record, "videoClips");
                if (null != clips) {
                    JSONObject clip = JsonUtils.getObjectAt(clips, 0);
                    if (null != clip) {
                        videoPath = JsonUtils.getString(clip, "storePath");
                    }
                }
            }
        }

        if (!VideoTypeUtil.isValidMediaFile(videoPath)) {
            return null;
        }

        String coverPath = JsonUtils.getNestedString(config, "cover", "imagePath");

        if (CollectionUtils.isEmpty(videoPath)) {
            return null;
        }

        // Both recovery paths build scene 2, resType 1, the same shape markAsLocalFile produces,
        // so openVideo sends these drafts to the editor rather than the recorder.
        Video video = new Video();
        video.setScene(2);
        video.setResType(1);
        video.setPath(videoPath);
        video.setVideoPath(videoPath);
        video.setWorkspace(workspace);

        // The cover is optional; a missing image file just leaves it unset.
        if (FileUtils.isFileExists(coverPath)) {
            Cover cover = new Cover();
            cover.setImagePath(coverPath);
            video.setCover(cover);
        }

        return video;
    }

    private static Video scanVideoFromFiles(String workspace) {
        String targetPath = StoragePaths.getWorkspaceSubdir(workspace);

        File[] foldContentFiles = new File(targetPath).listFiles();
        // 工作区目录不存在时没有可恢复的文件
        if (foldContentFiles == null) {
            return null;
        }
        String videoTempPath = "";
        String imageTempPath = "";
        long lastModeVideo = 0;
        long lastModeImage = 0;
        // Keeps the newest file of each kind, matching on the whole absolute path rather than only
        // the file name. The test is a strict >, so files with lastModified 0 are never picked and
        // ties keep the one listed first. Example: video_a at 100 and video_b at 200 yields
        // video_b.
        for (File file : foldContentFiles) {
            if (file != null && file.getAbsolutePath().contains("video_")) {
                if (file.lastModified() > lastModeVideo) {
                    lastModeVideo = file.lastModified();
                    videoTempPath = file.getAbsolutePath();
                }
            } else if (file != null && file.getAbsolutePath().contains("image_")) {
                if (file.lastModified() > lastModeImage) {
                    lastModeImage = file.lastModified();
                    imageTempPath = file.getAbsolutePath();
                }
            }
        }

        // A folder holding only an image still yields null.
        if (!VideoTypeUtil.isValidMediaFile(videoTempPath)) {
            return null;
        }

        Video video = new Video();
        video.setScene(2);
        video.setResType(1);
        video.setPath(videoTempPath);
        video.setVideoPath(videoTempPath);
        video.setWorkspace(workspace);

        if (FileUtils.isFileExists(imageTempPath)) {
            Cover cover = new Cover();
            cover.setImagePath(imageTempPath);
            video.setCover(cover);
        }
        return video;
    }

    public static void deleteWorkspace(String workspace) {
        String subDir = StoragePaths.getWorkspaceSubdir(workspace);
        // Removes the whole workspace folder, draft.config and media alike.
        FileUtils.deleteDir(subDir);
    }

    /**
     * 判断Video是否可以使用，只有有效的草稿才能进入编辑页，无效的草稿只能抛弃
     *
     * @param video
     * @return
     */
    public static boolean isVideoValid(Video video) {
        // Checks run in order: null, then scene, then per-scene content. Several failures are not
        // final, because markAsLocalFile turns the draft into scene 2, resType 1 and accepts it if
        // its main path is still a valid media file.
        if (video == null) {
            return false;
        }

        if (!VideoTypeUtil.isResTypeOneOrTwo(video.getScene())) {
            return markAsLocalFile(video);
        }

        if (video.getScene() == 1) {
            // For scene 1, a draft with no record or no clips is marked as a local file, and
            // every clip must be a valid media file.
            if (video.getRecord() == null) {
                return markAsLocalFile(video);
            }
            List<Clip> videoClips = video.getRecord().getVideoClips();
            if (CollectionUtils.isEmpty(videoClips)) {
                return markAsLocalFile(video);
            }

            for (Clip clip : videoClips) {
                if (!VideoTypeUtil.isValidMediaFile(clip.getPath())) {
                    return markAsLocalFile(video);
                }
            }
        }

        // Scene 2 needs an exportable resType. Importable types then need a valid main path, types
        // for which isResTypeFive holds need every local media file to exist, and any other
        // exportable type is accepted as is.
        if (video.getScene() == 2) {
            if (!VideoTypeUtil.isExportableType(video.getResType())) {
                return markAsLocalFile(video);
            }
            if (VideoTypeUtil.isImportableType(video.getResType())) {
                return VideoTypeUtil.isValidMediaFile(video.getPath());
            } else if (VideoTypeUtil.isResTypeFive(video.getResType())) {
                return FileUtils.allFilesExist(video.getLocalMediaList());
            }
        }

        // Anything not rejected above is valid.
        return true;
    }

    /**
     * @param video
     * @return 是否可以当成本地文件处理，即Scene=2,ResType=1
     */
    private static boolean markAsLocalFile(Video video) {
        // This has a side effect even when reached from a validity check: on success the scene and
        // resType are overwritten, which also changes how openVideo routes the draft.
        if (VideoTypeUtil.isValidMediaFile(video.getPath())) {
            video.setScene(2);
            video.setResType(1);
            return true;
        }
        return false;
    }

    /**
     * 根据工作区加载草稿并打开
     *
     * @param context
     * @param videoWorkspace
     */
    public static void openDraftById(Context context, String videoWorkspace) {
        // An empty id opens nothing.
        if (CollectionUtils.isEmpty(videoWorkspace)) {
            return;
        }
        Video video = loadVideo(videoWorkspace);
        // loadVideo's last fallback is not validated, so the result is checked here, and invalid
        // drafts are silently not opened.
        if (isVideoValid(video)) {
            openVideo(context, video);
        }
    }

    public static void openVideo(Context context, Video video) {
        // Scene 1 opens the recorder and needs context to be an Activity, since the cast throws
        // otherwise. Scene 2 opens the editor marked as coming from a draft. Any other scene does
        // nothing.
        switch (video.getScene()) {
            case 1:
                RecordNav.navigateToRecord(
                        (Activity) context,
                        ToRecordExtra.builder().video(video).build());
                break;
            case 2:
                RecordNav.navigateToEdit(context,
                        RecordNav.EditParam.builder()
                                .video(video)
                                .from("draft").build());
                break;
        }

    }

    public static void markForRestore(Video video) {
        // The save is queued on DraftStore's executor while the mark is written at once, so the
        // mark can exist before draft.config is written.
        DraftStore.getInstance().saveDraft(video, null);
        SpUtil.putString("pre_key_restore_workspace", video.getWorkspace());
    }

    public static void clearRestoreMark() {
        // An empty string means no mark, which promptRestore treats as nothing to restore.
        SpUtil.putString("pre_key_restore_workspace", "");
    }

    public static void clearTempWorkspace() {
        clearRestoreMark();
        // This deletes only if the current workspace is already a listed draft, since
        // DraftStore.deleteDraftSync does nothing for an unknown id.
        DraftStore.getInstance().deleteDraft(StoragePaths.getWorkspace());
    }

    public static void promptRestore(final Context context) {
        String workspace = SpUtil.getString("pre_key_restore_workspace", "");
        if (CollectionUtils.isEmpty(workspace)) {
            return;
        }

        final Video restoreVideo = DraftHelper.loadVideo(workspace);

        if (!DraftHelper.isVideoValid(restoreVideo)) {
            // An invalid draft returns without clearing the mark, so the same workspace is checked
            // again on the next call.
            return;
        }

        RecordLogger.log("Check Restore scene is" + restoreVideo.getScene());

        CommonDialog commonDialog = CommonDialog.create(context);

        commonDialog.setContentRes(R.string.ugc_restore_record_tips)
                .setRightTextRes(R.string.g_continue)
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onLeftClick() {
                        DraftHelper.clearRestoreMark();
                        RecordAnalytics.reportHomeReCancel(restoreVideo.getScene());
                    }

                    @Override
                    public void onRightClick() {
                        // The mark is cleared before opening, so the draft is not offered again
                        // once the user continues.
                        DraftHelper.clearRestoreMark();
                        openVideo(context, restoreVideo);
                        RecordAnalytics.reportHomeReEdit(restoreVideo.getScene());
                    }

                    @Override
                    public void onDismiss(boolean isRightClicked) {
                        // Dismissal without the right button also clears the mark. After a left
                        // click this clears it twice, which only writes the empty string again.
                        if (!isRightClicked) {
                            DraftHelper.clearRestoreMark();
                        }
                    }

                    @Override
                    public void onSingleButtonClick() {

                    }
                }).display();

    }
}

/*
 * Public static facade for the draft box. Listener registration, listing, saving, deleting and
 * reloading go to the DraftStore singleton, while opening and restore handling go to DraftHelper.
 * Saves, deletes and reloads run asynchronously on DraftStore's single thread, and change
 * notifications and completion callbacks arrive on the main thread.
 */
package com.ali.android.record.draft;

import android.content.Context;

import com.ali.android.record.bean.DraftInfo;
import com.ali.android.record.bridge.upload.core.UploadManager;
import com.ali.android.record.nier.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱业务接口
 *
 */
public class DraftManager {

    public interface DraftChangeListener {
        void onDraftsChanged();
    }

    public interface DraftCompletionCallback {
        void onComplete();
    }

    /**
     * 添加草稿变化的监听，草稿箱列表的状态变化时会通知回调
     *
     * @param listener
     */
    public static void addChangeListener(DraftChangeListener listener) {
        DraftStore.getInstance().addListener(listener);
    }

    /**
     * 移除草稿变化的监听
     *
     * @param listener
     */
    public static void removeChangeListener(DraftChangeListener listener) {
        DraftStore.getInstance().removeListener(listener);
    }

    /**
     * 获取未发布的草稿箱列表，不包含已经存在后台列表中的草稿
     *
     * @return
     */
    public static List<DraftInfo> getUnuploadedDrafts() {
        // The store snapshot is filtered against UploadManager, so drafts that are uploading are
        // left out, and each call returns a fresh list.
        List<DraftInfo> drafts = DraftStore.getInstance().getDrafts();
        List<DraftInfo> result = new ArrayList<>();
        for (DraftInfo draft : drafts) {
            boolean isUploading = UploadManager.getInstance().isUploading(draft.id);
            if (!isUploading) {
                result.add(draft);
            }
        }
        return result;
    }

    /**
     * 保存草稿
     *
     * @param video
     */
    public static void saveDraft(Video video, DraftCompletionCallback completionCallback) {
        // Returns at once. The callback, if given, runs on the main thread after the draft is
        // written and listed, and it never runs when the video has no workspace.
        DraftStore.getInstance().saveDraft(video, completionCallback);
    }

    /**
     * 删除单个草稿
     *
     * @param id
     */
    public static void deleteDraft(String id) {
        DraftStore.getInstance().deleteDraft(id);
    }

    /**
     * 从草稿箱打开视频编辑
     *
     * @param id 视频草稿id
     */
    public static void openDraft(Context context, String id) {
        // Any upload of this draft is cancelled before the draft is opened for editing or
        // recording.
        UploadManager.getInstance().cancel(id);
        DraftHelper.openDraftById(context, id);
    }

    /**
     * 刷新草稿箱
     */
    public static void reloadDrafts() {
        DraftStore.getInstance().reload();
    }

    /**
     * 为再次恢复标记上Video，同时保存为草稿
     *
     * @param video 需要恢复的视频
     */
    public static void markForRestore(Video video) {
        DraftHelper.markForRestore(video);
    }

    /**
     * 清除恢复标记
     */
    public static void clearRestoreMark() {
        DraftHelper.clearRestoreMark();
    }

    /**
     * 清空工作区
     */
    public static void clearTempWorkspace() {
        DraftHelper.clearTempWorkspace();
    }


    /**
     * 检测到恢复标记后，弹窗提示用户是否恢复
     *
     * @param context
     */
    public static void promptRestore(Context context) {
        DraftHelper.promptRestore(context);
    }

    /**
     * 通知所有草稿变化监听
     */
    public static void notifyDraftChanges() {
        DraftStore.getInstance().notifyListeners();
    }
}

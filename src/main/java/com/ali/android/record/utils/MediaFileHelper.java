/*
 * Helpers for uploading a post. buildDetail and buildTransferExpand turn an UgcVideoInfo into JSON
 * strings, buildUploadPath and moveVideo place the composed video in the workspace before upload,
 * and toSafeName cleans file names. Every method is static and keeps no state; only moveVideo runs
 * its work off the calling thread.
 */
package com.ali.android.record.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ali.android.record.bridge.upload.bean.UgcPictureInfo;
import com.ali.android.record.bridge.upload.bean.UgcVideoInfo;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.thread.WorkThreadPool;

import java.io.File;
import java.io.IOException;

/**
 * Files of an upload: which resource types post pictures, the file list sent for the upload token,
 * and moving the composed video into the workspace.
 */
public class MediaFileHelper {

    /**
     * 512 KiB, the unit in which chunkNum of each file entry is counted.
     */
    private static final long CHUNK_SIZE = 524288L;

    public interface TaskCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Resource type 5 posts the pictures themselves; every other type posts a video.
     */
    public static boolean isPictureType(int resType) {
        return resType == 5;
    }

    /**
     * One entry per file: the cover, then the video or each picture (and the music of an album).
     * Names and file types are those the token reply refers back to.
     */
    public static String buildDetail(UgcVideoInfo info) {
        JSONArray files = new JSONArray();
        files.add(fileEntry(FileUtils.getFileName(info.coverPath), "image", info.coverLength, info.coverMd5));
        // A picture post whose picture map is null takes the else branch and lists a video entry
        // instead. Pictures are listed in the order the map's values() returns them.
        if (isPictureType(info.resType) && info.picInfoMap != null) {
            for (UgcPictureInfo picture : info.picInfoMap.values()) {
                files.add(fileEntry(picture.name, picture.fileType, picture.length, picture.md5));
            }
        } else {
            files.add(fileEntry(FileUtils.getFileName(info.videoPath), "video", info.videoLength, info.videoMd5));
        }
        return files.toJSONString();
    }

    private static JSONObject fileEntry(String name, String fileType, long length, String md5) {
        JSONObject file = new JSONObject();
        file.put("name", name);
        file.put("fileType", fileType);
        file.put("length", length);
        file.put("md5", md5);
        // Ceiling division. A 1,000,000-byte file gives (1000000 + 524287) / 524288 = 2 chunks,
        // and a 0-byte file gives 0.
        file.put("chunkNum", (length + CHUNK_SIZE - 1) / CHUNK_SIZE);
        return file;
    }

    /**
     * The post's fields that saverecord has no parameter of its own for.
     */
    public static String buildTransferExpand(UgcVideoInfo info) {
        JSONObject expand = new JSONObject();
        expand.put("recordId", info.recordId);
        expand.put("creationType", info.creationType);
        expand.put("videoType", info.videoType);
        expand.put("walletToken", info.walletToken);
        // Sent as the number 1 or 0 rather than a JSON boolean.
        expand.put("autoPost", info.autoPost ? 1 : 0);
        expand.put("videoSourceMd5", info.videoSourceMd5);
        return expand.toJSONString();
    }

    /**
     * Where the composed video is kept until it is uploaded: the current workspace.
     */
    public static String buildUploadPath(String videoPath) {
        return StoragePaths.getWorkspaceSubdir(StoragePaths.getWorkspace()) + new File(videoPath).getName();
    }

    /**
     * Moves the file on a worker thread (copying when a rename is not possible); the callback runs
     * on the main thread.
     */
    public static void moveVideo(String sourcePath, String targetPath, TaskCallback callback) {
        WorkThreadPool.execute(() -> {
            // Runs on a WorkThreadPool thread. The result is kept in a final local so that it can
            // be handed to the main-thread callback.
            boolean moved = moveFile(new File(sourcePath), new File(targetPath));
            AppContext.postToMain(() -> {
                if (moved) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            });
        });
    }

    private static boolean moveFile(File source, File target) {
        // When the paths are the same there is nothing to move, so success just means the file
        // exists.
        if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
            return source.exists();
        }
        if (!source.exists()) {
            return false;
        }
        // renameTo can fail, for example across file systems; the copy below covers that case.
        if (source.renameTo(target)) {
            return true;
        }
        try {
            FileUtils.copyFile(source, target);
        } catch (IOException e) {
            return false;
        }
        // After a successful copy, the result is whether the source could be deleted. If the
        // delete fails, the copy stays at target but false is reported.
        return source.delete();
    }

    /**
     * Keeps letters, digits, dots, dashes and underscores; anything else becomes an underscore.
     */
    public static String toSafeName(String name) {
        // Example: "my clip(1).mp4" becomes "my_clip_1_.mp4". A null name throws
        // NullPointerException.
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}

/*
 * Walks a directory tree and appends each non-empty file whose name matches the requested media
 * type to a shared list, recording its absolute path and modification time.
 */
package com.ali.android.record.controller.capture.album;

import com.ali.android.record.bean.LocalMedia;
import com.calbenor.base.util.log.Logger;

import java.io.File;
import java.util.List;

class FileScanner {

    static void scanDirectory(List<LocalMedia> media, File dir, int type) {
        if (!dir.exists()) return;
        // The filter is used as a visitor: it does the work for each entry and returns false, so
        // the array it builds stays empty and only the additions to media matter.
        File[] files = dir.listFiles(file -> {
            // Scan files or directories inside this directory
            if (file.isDirectory()) {
                String dirName = file.getName();
                // Hidden folders and leakcanary folders are skipped together with their whole
                // subtree.
                if (!dirName.startsWith(".") && !dirName.startsWith("leakcanary")) {
                    scanDirectory(media, file, type);
                }
            } else {
                long size = file.length();
                String path = file.getName();
                if (size != 0 && matchesType(path, type)) {
                    media.add(new LocalMedia(file.getAbsolutePath(), file.lastModified()));
                }
            }
            return false;
        });
        if (files != null) {
            Logger.debug("files count:" + files.length);
        }
    }

    /**
     * Type 0 selects videos and type 1 selects images; any other value matches nothing, so the
     * walk adds no files.
     */
    private static boolean matchesType(String path,int type) {
        if (type == 0) {
            return isVideoFile(path);
        }
        if (type == 1) {
            return isImageFile(path);
        }
        return false;
    }

    private static boolean isVideoFile(String path) {
        // Currently we just check whether the file ends with '.mp4'
        return path.endsWith(".mp4");
    }

    private static boolean isImageFile(String path) {
        return path.endsWith(".jpeg")||path.endsWith(".JPEG")||path.endsWith(".jpg")
                ||path.endsWith(".JPG")||path.endsWith(".png")||path.endsWith(".PNG");
    }
}

/*
 * Builds file-system paths for recording work and creates the directories before returning them. A
 * static workspace name picks a subfolder under a "workspace" directory. The root of that
 * directory depends on whether write-external-storage permission is granted. Temp paths for video,
 * image and audio files join that subfolder with a prefix and a timestamped name. The other
 * getters return fixed folders under the base file root.
 */
package com.ali.android.record.utils;

import android.Manifest;
import android.text.TextUtils;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.permission.component.PermissionHelper;
import com.calbenor.base.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StoragePaths {

    /**
     * Shared by every caller in the process; the temp-path methods read it, so it must be set
     * first via setWorkspace or refreshWorkspace.
     */
    private static String workspace;

    public static String getWorkspace() {
        return workspace;
    }

    /**
     * A null or empty value is stored without creating a directory.
     */
    public static void setWorkspace(String workspace) {
        StoragePaths.workspace = workspace;
        if (!TextUtils.isEmpty(workspace)) {
            getWorkspaceSubdir(workspace);//create the dir first
        }
    }

    /**
     * Only assigns a new timestamp name; the directory is first created when a temp path or
     * getWorkspaceSubdir asks for it.
     */
    public static String refreshWorkspace() {
        workspace = timestampName();
        return workspace;
    }

    public static String ensureWorkspaceDir() {
        // With write permission the base comes from getMgPathRoot, and otherwise from
        // getFileRootDir.
        String base = PermissionHelper.hasPermissions(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ? com.calbenor.base.app.StoragePaths.getMgPathRoot() : com.calbenor.base.app.StoragePaths.getFileRootDir();
        String path = base + "workspace" + File.separator;
        FileUtils.makeDirs(path);
        return path;
    }

    public static String getWorkspaceSubdir(String workspace) {
        String path = ensureWorkspaceDir() + workspace + File.separator;
        FileUtils.makeDirs(path);
        return path;
    }

    public static String newVideoTempPath() {
        return createTempPath("video_temp_");
    }

    public static String newVideoOutputPath() {
        return createTempPath("video_output_");
    }

    public static String newImagePath() {
        return createTempPath("image_");
    }

    public static String newAudioPath() {
        return createTempPath("audio_");
    }

    /**
     * Names look like "<workspace dir>video_temp_<timestamp>.tmp"; each call makes the
     * subdirectory if it is missing.
     */
    private static String createTempPath(String prefix) {
        return getWorkspaceSubdir(workspace) + prefix + timestampName() + ".tmp";
    }

    private static String timestampName() {
        // Millisecond date-time text plus nanoTime % 10000 as a suffix, so two calls in the same
        // millisecond can still get different names.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date()) + "_" + System.nanoTime() % 10000;
    }

    public static String getMusicDir() {
        String musicDir = com.calbenor.base.app.StoragePaths.getFileRootDir() + "Music" + File.separator;
        FileUtils.makeDirs(musicDir);
        return musicDir;
    }

    public static String getVideoDir() {
        String videoDir = com.calbenor.base.app.StoragePaths.getFileRootDir() + "Video" + File.separator;
        FileUtils.makeDirs(videoDir);
        return videoDir;
    }

    public static String getOverlayDir() {
        String overlayDir = com.calbenor.base.app.StoragePaths.getFileRootDir() + "Overlay" + File.separator;
        FileUtils.makeDirs(overlayDir);
        // The empty .nomedia marker keeps media scanners from listing the folder; the Music and
        // Video folders get no marker.
        FileUtils.createFile(overlayDir + ".nomedia");//not display this dir in the gallery
        return overlayDir;
    }

    public static String getImageDir() {
        String imageDir = com.calbenor.base.app.StoragePaths.getFileRootDir() + "Image" + File.separator;
        FileUtils.makeDirs(imageDir);
        FileUtils.createFile(imageDir + ".nomedia");//not display this dir in the gallery
        return imageDir;
    }

    public static String getFilterDir() {
        String filterDir = com.calbenor.base.app.StoragePaths.getFileRootDir() + "Filter" + File.separator;
        FileUtils.makeDirs(filterDir);
        FileUtils.createFile(filterDir + ".nomedia");//not display this dir in the gallery
        return filterDir;
    }

}

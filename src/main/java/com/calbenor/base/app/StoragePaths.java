/*
 * Builds paths for the app's storage areas. Three roots, for media, files and cache, are each read
 * from PrefsStore first. Otherwise they are computed from external storage, with an internal
 * fallback, and initDirectories saves them so later reads return the same roots. Named
 * subdirectories are appended to a root. Some are cached in volatile fields; others are rebuilt
 * and created with FileUtils.makeDirs on each call.
 */
package com.calbenor.base.app;

import android.content.Context;
import android.os.Environment;

import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;

import java.io.File;

public class StoragePaths {

    /**
     * Each cached path starts empty; its getter computes it on first use and keeps it for the
     * process.
     */
    private static volatile String fileRootDir;
    private static volatile String logDir;
    private static volatile String playerDir;
    private static volatile String apolloDir;
    private static volatile String cameraDir;
    private static volatile String imageCacheDir;

    static {
        apolloDir = "";
        cameraDir = "";
        fileRootDir = "";
        imageCacheDir = "";
        logDir = "";
        playerDir = "";
    }

    public StoragePaths() {
    }

    static void initDirectories() {
        // Roots are saved before the directory list is built, so the getters below read the stored
        // values.
        StoragePaths.saveRootPaths();
        String[] dirs = new String[]{
            StoragePaths.getLogDir(),
            StoragePaths.getFileRootDir(),
            StoragePaths.getMgPathRoot()};
        for (String dir : dirs) {
            FileUtils.makeDirs(dir);
        }
    }

    private static void saveRootPaths() {
        // These keys are in PrefsStore's KEYS, so the first value saved goes through SpUtil and
        // later calls read it back.
        PrefsStore.putString("gMgPathRoot", StoragePaths.getMgPathRoot());
        PrefsStore.putString("gFilePathRoot", StoragePaths.getFilePathRoot());
        PrefsStore.putString("gCachePathRoot", StoragePaths.getCachePathRoot());
    }

    public static String getMgPathRoot() {
        Context context = AppContext.getAppContext();
        String s = PrefsStore.getString("gMgPathRoot");
        if(CollectionUtils.isEmpty(s)) {
            // "mounted" is the value of Environment.MEDIA_MOUNTED; otherwise the app's internal
            // files directory is used.
            if (Environment.getExternalStorageState().equals("mounted")) {
                s = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Mage" + File.separator;
            }else {
                s = context.getFilesDir() + File.separator;
            }
        }
        return s;
    }

    public static String getCachePathRoot() {
        Context context = AppContext.getAppContext();
        String s = PrefsStore.getString("gCachePathRoot");
        if(CollectionUtils.isEmpty(s)) {
            // getExternalCacheDir returns null when shared storage is unavailable, which selects
            // the internal cache directory.
            if(context.getExternalCacheDir() != null) {
                s = context.getExternalCacheDir() + File.separator;
            }
            else {
                s = context.getCacheDir() + File.separator;
            }
        }
        return s;
    }

    private static String getFilePathRoot() {
        Context context = AppContext.getAppContext();
        String s = PrefsStore.getString("gFilePathRoot");
        if(CollectionUtils.isEmpty(s)) {
            // Same fallback for files: the external app files directory when available, the
            // internal files directory otherwise.
            if(context.getExternalFilesDir(null) != null) {
                s = context.getExternalFilesDir(null) + File.separator;
            }
            else {
                s = context.getFilesDir() + File.separator;
            }
        }
        return s;
    }

    public static String getCrashPath() {
        String filePath = getFilePathRoot() + File.separator + "crash";
        String sdPath = "" + Environment.getExternalStorageDirectory();
        // Removes the external storage path from the crash path, so a root under it yields a path
        // relative to it. The replace applies to every occurrence.
        return CollectionUtils.isEmpty(sdPath) ? "" : filePath.replace(sdPath, "");
    }

    public static String getCameraDir() {
        if(CollectionUtils.isEmpty(cameraDir)) {
            // A path under the public DCIM directory, cached after the first call; no directory is
            // created.
            cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";
        }
        return cameraDir;
    }


    public static String getLogDir() {
        if(CollectionUtils.isEmpty(logDir)) {
            logDir = getFilePathRoot() + "log" + File.separator;
        }
        return logDir;
    }

    public static String getFileRootDir() {
        if(CollectionUtils.isEmpty(fileRootDir)) {
            fileRootDir = getFilePathRoot() + "" + File.separator;
        }
        return fileRootDir;
    }

    public static String getPlayerDir() {
        if(CollectionUtils.isEmpty(playerDir)) {
            playerDir = getCachePathRoot() + "player" + File.separator;
        }
        return playerDir;
    }

    public static String getApolloDir() {
        if(CollectionUtils.isEmpty(apolloDir)) {
            apolloDir = getCachePathRoot() + "apollo" + File.separator;
        }
        return apolloDir;
    }

    public static String getImageCacheDir() {
        if(CollectionUtils.isEmpty(imageCacheDir)) {
            imageCacheDir = getCachePathRoot() + "image_cache" + File.separator;
        }
        // Runs on every call, even when the path is cached, so the directory is recreated if
        // deleted.
        FileUtils.makeDirs(imageCacheDir);
        return imageCacheDir;
    }

    public static String getVideoDownloadDir() {
        // Not cached: each call rebuilds the path and creates the directory.
        String videoDownloadDir = getFilePathRoot() + File.separator + "videodownload";
        FileUtils.makeDirs(videoDownloadDir);
        return videoDownloadDir;
    }

    public static String getUserAvatarDir() {
        String iUserAvatarDir = getCachePathRoot() + File.separator + "useravatar";
        FileUtils.makeDirs(iUserAvatarDir);
        return iUserAvatarDir;
    }

    public static String getFeedCacheFile() {
        // Only a path; nothing here creates the file.
        return getFilePathRoot() + "feed.cache";
    }

    public static String getFeedBannerCacheFile() {
        return getFilePathRoot() + "feed_banner.cache";
    }

    public static String getInviteDataDir() {
        String dir = getFilePathRoot() + "inviteData" + File.separator;
        FileUtils.makeDirs(dir);
        return dir;
    }

    public static String getWebViewDir() {
        String s=getCachePathRoot()+File.separator+"WebView";
        FileUtils.makeDirs(s);
        return s;
    }

    public static String getGiftAnimationDir() {
        String giftAnimationRootDir = getFilePathRoot() + "gift_animation" + File.separator;
        FileUtils.makeDirs(giftAnimationRootDir);
        return giftAnimationRootDir;
    }

    static String getFileRootWithSeparator() {
        // AppUpgradeHelper deletes this directory on a version change.
        return getFilePathRoot() + File.separator + "";
    }
}

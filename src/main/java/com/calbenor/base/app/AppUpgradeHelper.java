/*
 * Detects an app version change between launches by comparing the version saved under
 * "old_app_ver" with the current one. On a change it clears saved update-prompt state and deletes
 * cached files, then saves the current version either way.
 */
package com.calbenor.base.app;

import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.SpUtil;

public class AppUpgradeHelper {
    public static void checkAppUpgrade() {
        String previousVersion = PrefsStore.getString("old_app_ver");
        String currentVersion = AppSettings.getAppVersion();
        // A first install has nothing stored, so it is not treated as an upgrade.
        if (!CollectionUtils.isEmpty(previousVersion) &&
                !previousVersion.equals(currentVersion)) {
            resetUpdateState();
        }
        PrefsStore.putString("old_app_ver", currentVersion);
    }

    private static void resetUpdateState(){
        SpUtil.putInt("key_update_type", 0);
        SpUtil.putString("key_update_content", "");
        SpUtil.putString("key_update_title", "");
        SpUtil.putLong("key_request_update_time", 0L);
        SpUtil.putLong("key_normal_update_time", 0L);
        deleteTempDirs();
        FileUtils.deleteFile(StoragePaths.getFeedCacheFile());
        FileUtils.deleteFile(StoragePaths.getFeedBannerCacheFile());
    }

    private static void deleteTempDirs() {
        FileUtils.deleteDir(StoragePaths.getFileRootWithSeparator());
    }
}

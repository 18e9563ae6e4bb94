/*
 * Maps a media URL to its cache file path, named by the URL's MD5 under the player directory, and
 * to a sibling path ending in .json.
 */
package com.calbenor.android.player.exo.datasource;

import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.util.Md5Util;

public class CacheFileNames {
    public static String getCachePath(String url) {
        return StoragePaths.getPlayerDir() + Md5Util.md5(url);
    }

    public static String withJsonSuffix(String file) {
        return file + ".json";
    }

    public static String getJsonCachePath(String url) {
        return withJsonSuffix(getCachePath(url));
    }
}

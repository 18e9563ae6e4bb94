/*
 * Resolves and unpacks resource archives under the music directory. unzipResource extracts
 * "<name>.zip" into a sibling folder of the same name, and resolveShowSkillPath builds the path to
 * a "showSkill" file inside such a folder.
 */
package com.ali.android.record.utils;

import android.text.TextUtils;

import com.calbenor.base.util.FileUtils;

import java.io.File;

public class ZipPathUtil {

    public static boolean isZipFile(String url) {
        return !TextUtils.isEmpty(url) && url.endsWith(".zip");
    }

    public static void unzipResource(String resourcePath) {
        // Any failure is printed and swallowed, so callers cannot tell whether extraction
        // succeeded.
        try {
            FileUtils.unzip(StoragePaths.getMusicDir()
                            + resourcePath + ".zip",
                    StoragePaths.getMusicDir()
                            + resourcePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For path "a/pack.zip", localPath "x" and wav false, the result is "<music
     * dir>x/pack/showSkill.lrc"; either input being empty returns "" without touching the music
     * directory.
     */
    public static String resolveShowSkillPath(String path, String localPath, boolean wav) {
        String result = "";
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(localPath)) {
            String suffix = "";
            if (wav) {
                suffix = ".mp3";
            } else {
                suffix = ".lrc";
            }
            String splits[] = path.split("/");
            String resourcePath = "";
            // The first segment ending in ".zip" names the folder; with none, resourcePath stays
            // empty and the result has two separators in a row.
            for (String str : splits) {
                if (str.endsWith(".zip")) {
                    resourcePath = str.replace(".zip", "").trim();
                    break;
                }
            }
            result = StoragePaths.getMusicDir()
                    + localPath + File.separator + resourcePath + File.separator + "showSkill" + suffix;
        }
        return result;
    }
}

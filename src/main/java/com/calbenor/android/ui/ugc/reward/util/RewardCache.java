/*
 * Keeps the gift list as a JSON file in an app storage folder and builds the storage paths for
 * gift animation files, plus reads the avatar pixel sizes used by the reward chart. saveGiftList
 * writes on a HandlerScheduler task, while loadGiftList reads on the caller's thread, so a load
 * right after a save may still see the older file.
 */
package com.calbenor.android.ui.ugc.reward.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.android.ui.ugc.reward.bean.GiftResponse;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.thread.HandlerScheduler;

import java.io.File;

public class RewardCache {

    /**
     * The cache file name, added to the end of getCacheDir.
     */
    private static String giftListFileName = "gift_list.cache";

    public static void saveGiftList(GiftResponse giftResponse) {
        // Serializing and writing happen inside the posted task; any failure is printed and
        // dropped, so the caller never learns of it.
        HandlerScheduler.getInstance().post(() -> {
            String filePath = getCacheDir() + giftListFileName;
            try {
                FileUtils.writeStringToFile(new Gson().toJson(giftResponse), filePath);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        });
    }

    /**
     * Returns null when the JSON cannot be parsed; Gson also returns null for null or empty
     * content.
     */
    public static GiftResponse loadGiftList() {
        GiftResponse response = null;

        String filePath = getCacheDir() + giftListFileName;
        String content = FileUtils.readString(filePath);
        try {
            response = new Gson().fromJson(content, GiftResponse.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * On first use this creates the Reward folder together with a .nomedia file; the path ends
     * with a separator, so file names can be appended directly.
     */
    private static String getCacheDir() {
        String dir = StoragePaths.getFileRootDir() + "Reward" + File.separator;
        if (!FileUtils.isFileExists(dir)) {
            FileUtils.makeDirs(dir);
            FileUtils.createFile(dir + ".nomedia");
        }
        return dir;
    }

    public static String getGiftDir(Gift gift) {
        // For update time T and zip name Z, this gives the animation dir followed by T/Z/, the
        // folder next to Z.zip in getGiftZipPath.
        return getGiftUpdateDir(gift) + gift.getZipName() + File.separator;
    }

    public static String getGiftConfigPath(Gift gift) {
        return getGiftDir(gift) + "config.json";
    }

    public static String getGiftZipPath(Gift gift) {
        return getGiftUpdateDir(gift) + gift.getZipName() + ".zip";
    }

    /**
     * Groups gift files by update time, so a gift with a new update time gets a fresh folder;
     * makeDirs runs on every call.
     */
    public static String getGiftUpdateDir(Gift gift) {
        String path = StoragePaths.getGiftAnimationDir() + gift.getUpdateTime() + File.separator;
        FileUtils.makeDirs(path);
        return path;
    }

    /**
     * Converts the dimension resource to whole pixels for the current screen density; the avatar
     * URLs request images of this size.
     */
    public static int getLargeIconSize() {
        return AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.reward_chart_icon_size_large);
    }

    public static int getSmallIconSize() {
        return AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.reward_chart_icon_size_small);
    }
}

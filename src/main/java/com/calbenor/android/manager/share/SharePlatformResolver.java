/*
 * Decides which share targets to offer and in what order. resolvePlatforms starts with Facebook
 * and adds each other app only when its package is installed. ShareIt and both Instagram targets
 * are added only for a VIDEO share at position 0, and copy link and the system sheet always come
 * last. Platforms picked before are then moved to the front, using a static list of localized
 * titles that is loaded once from AppSettings, updated by recordRecentPlatform and written back on
 * every record.
 */
package com.calbenor.android.manager.share;

import android.content.Context;
import android.text.TextUtils;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.AndroidUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SharePlatformResolver {

    /**
     * Most recent first; null until the first resolvePlatforms call, and recordRecentPlatform does
     * nothing before then.
     */
    private static LinkedList<String> recentPlatforms;

    public static List<ShareHelper.PlatformType> resolvePlatforms(Context context, ShareParams shareParams, int position) {
        List<ShareHelper.PlatformType> platforms = new ArrayList<ShareHelper.PlatformType>();
        platforms.add(ShareHelper.PlatformType.FACEBOOK);
        if (AndroidUtil.isPackageExists(context, ShareHelper.PlatformType.WHATS_APP.pkgName)) {
            platforms.add(ShareHelper.PlatformType.WHATS_APP);
        }
        if (AndroidUtil.isPackageExists(context, ShareHelper.PlatformType.TWITTER.pkgName)) {
            platforms.add(ShareHelper.PlatformType.TWITTER);
        }

        // Only position 0 gets ShareIt; the Instagram pair below follows the same rule.
        if (ShareHelper.ShareType.VIDEO.equals(shareParams.getShareType()) &&
                AndroidUtil.isPackageExists(context, ShareHelper.PlatformType.SHARE_IT.pkgName) && position == 0) {
           platforms.add(ShareHelper.PlatformType.SHARE_IT);
        }
        if (AndroidUtil.isPackageExists(context, ShareHelper.PlatformType.LINE.pkgName)) {
            platforms.add(ShareHelper.PlatformType.LINE);
        }
        if (AndroidUtil.isPackageExists(context, ShareHelper.PlatformType.MESSENGER.pkgName)) {
            platforms.add(ShareHelper.PlatformType.MESSENGER);
        }
        if (ShareHelper.ShareType.VIDEO.equals(shareParams.getShareType()) &&
                 AndroidUtil.isPackageExists(context, ShareHelper.PlatformType.INSTAGRAM.pkgName) && position == 0) {
           platforms.add(ShareHelper.PlatformType.INSTAGRAM);
           platforms.add(ShareHelper.PlatformType.INSTAGRAM_STORY);
        }

        platforms.add(ShareHelper.PlatformType.COPY_LINK);
        platforms.add(ShareHelper.PlatformType.SYSTEM);

        // Loaded once; after that only recordRecentPlatform changes the in-memory list.
        if (recentPlatforms == null) {
            recentPlatforms = loadRecentPlatforms();
        }

        // Move recently used platforms to the front, in their recorded order
        if (!recentPlatforms.isEmpty()) {
            ArrayList<ShareHelper.PlatformType> sortList = new ArrayList<>();
            int index = 0;
            // Each recorded title is matched against the candidates by localized name. Example:
            // history [title of LINE, title of FACEBOOK] with candidates [FACEBOOK, WHATS_APP,
            // LINE, COPY_LINK, SYSTEM] gives [LINE, FACEBOOK, WHATS_APP, COPY_LINK, SYSTEM].
            // Titles of platforms not offered this time are skipped, and the loop ends when index
            // reaches the history size.
            while (recentPlatforms.size() > 0) {
                for (int i = 0; i < platforms.size(); i++) {
                    if (recentPlatforms.get(index).equals(context.getString(platforms.get(i).title))) {
                        sortList.add(platforms.get(i));
                        // Removing the match keeps it from appearing twice when the remaining
                        // platforms are appended.
                        platforms.remove(i);
                        break;
                    }
                }
                index++;
                if (index == recentPlatforms.size()) {
                    break;
                }
            }
            sortList.addAll(platforms);
            return sortList;
        }
        return platforms;
    }

    /**
     * Parses the bracketed, comma-separated form that LinkedList.toString writes, trimming each
     * entry; a stored "[]" leaves one empty entry, which matches no title.
     */
    private static LinkedList<String> loadRecentPlatforms() {
        LinkedList<String> recentShareList = new LinkedList<>();
        String jsonArray = AppSettings.getSharePlatformOrder();
        if (!TextUtils.isEmpty(jsonArray)) {
            List<String> items = Arrays.asList(jsonArray.replace("[", "").replace("]", "").split(","));
            if (!items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    recentShareList.add(items.get(i).trim());
                }
            }
        }
        return recentShareList;
    }

    /**
     * The candidate list holds at least Facebook, copy link and system, so the size check passes;
     * the first entry after recent-first ordering is returned, or null when that entry is ShareIt.
     */
    public static ShareHelper.PlatformType resolveDefaultPlatform(Context context, ShareHelper.ShareType shareType) {
        ShareParams shareParams = new ShareParams(shareType);
        List<ShareHelper.PlatformType> platforms = SharePlatformResolver.resolvePlatforms(context, shareParams, 0);
        if (platforms != null && platforms.size() > 2) {
            return platforms.get(0).title == ShareHelper.PlatformType.SHARE_IT.title ? null : platforms.get(0);
        }
        return null;
    }

    /**
     * Moves the platform's title to the front without a duplicate and saves the whole list; for
     * example [A, B] with B recorded becomes [B, A].
     */
    public static void recordRecentPlatform(ShareHelper.PlatformType platformType) {
        if (recentPlatforms != null) {
            String text = AppContext.getAppContext().getString(platformType.title);
            if (recentPlatforms.contains(text)) {
                recentPlatforms.remove(text);
            }
            recentPlatforms.addFirst(text);
            AppSettings.setSharePlatformOrder(recentPlatforms.toString());
        }
    }

    /**
     * Empty unless the params are marked ad star, in which case it holds just AD_STAR.
     */
    public static List<ShareHelper.PlatformType> getAdStarPlatforms(ShareParams shareParams) {
        List<ShareHelper.PlatformType> adStarPlatforms = new ArrayList<ShareHelper.PlatformType>();
        if (shareParams.isAdStar()) {
            adStarPlatforms.add(ShareHelper.PlatformType.AD_STAR);
        }
        return adStarPlatforms;
    }
}

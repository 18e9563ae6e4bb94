/*
 * Static entry points that turn one kind of content (a media item, topic set, user, invite or web
 * page) into a ShareParams and open the share dialog through a new ShareHelper. Each method sets
 * only the fields its share type uses and leaves the rest at their defaults. Media goes through
 * buildParams, which returns null when there is nothing to share, and shareMedia then shows no
 * dialog. No state is kept between calls.
 */
package com.calbenor.android.manager.share;

import android.content.Context;

import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.user.User;

public class ShareLauncher {

    public static void shareMedia(Context activity, MGMediaInfo mediaInfo) {
        ShareParams params = buildParams(mediaInfo);
        if (params == null) return;
        // Only the owner of the video may be offered the duet option
        if (ServiceRegistry.getUserManager().isLoggedIn() && ServiceRegistry.getUserManager().getUid().equals(mediaInfo.getOwnerId())) {
            // The option is shown only when a video is present, it is not already a duet and duets
            // are allowed on it; for anyone else allowDuet keeps its default of false.
            boolean showDuet = mediaInfo.getVideo() != null && !mediaInfo.getVideo().isDueted() && mediaInfo.getVideo().isAllowDuet();
            params.setAllowDuet(showDuet);
        }
        ShareHelper helper = new ShareHelper(activity, params);
        helper.showShareDialog();
    }

    public static void shareTopicSet(Context activity, TopicSetInfo topicSetInfo) {
        ShareParams params = new ShareParams(ShareHelper.ShareType.HASH_TAG);
        params.setTitle(topicSetInfo.title);
        params.setId(topicSetInfo.id);
        params.setTopicType(topicSetInfo.topicType);
        ShareHelper helper = new ShareHelper(activity, params);
        helper.showShareDialog();
    }

    public static void shareUser(Context activity, String uid, String nickName, boolean adStar) {
        ShareParams params = new ShareParams(ShareHelper.ShareType.USER);
        params.setId(uid);
        params.setTitle(nickName);
        params.setAdStar(adStar);
        ShareHelper helper = new ShareHelper(activity, params);
        helper.showShareDialog();
    }

    public static void shareInvite(Context activity) {
        User user = ServiceRegistry.getUserManager().getUser();
        // A null user shows no dialog; otherwise the invite carries the current user's uid and
        // nickname as its id and title.
        if (user != null) {
            ShareParams params = new ShareParams(ShareHelper.ShareType.INVITE);
            params.setId(user.getUid());
            params.setTitle(user.getNickname());
            params.setAdStar(false);
            ShareHelper helper = new ShareHelper(activity, params);
            helper.showShareDialog();
        }
    }

    public static void shareWeb(Context activity, String url, String title) {
        ShareParams params = new ShareParams(ShareHelper.ShareType.WEB);
        params.setWebUrl(url);
        params.setWebTitle(title);
        ShareHelper helper = new ShareHelper(activity, params);
        helper.showShareDialog();
    }

    /**
     * Builds the same WEB params as shareWeb, and additionally sets the web flag to true.
     */
    public static void shareWebWithoutRef(Context activity, String url, String title) {
        ShareParams params = new ShareParams(ShareHelper.ShareType.WEB);
        params.setWebUrl(url);
        params.setWeb(true);
        params.setWebTitle(title);
        ShareHelper helper = new ShareHelper(activity, params);
        helper.showShareDialog();
    }

    /**
     * Returns null for a null info and for an item with neither a video nor an album; when both
     * are present the video wins and the share type is VIDEO.
     */
    public static ShareParams buildParams(MGMediaInfo info) {
        ShareParams params = null;
        if (info != null) {
            if (info.getVideo() != null) {
                params = new ShareParams(ShareHelper.ShareType.VIDEO);
            } else if (info.getAlbum() != null) {
                params = new ShareParams(ShareHelper.ShareType.ALBUM);
            } else {
                return null;
            }
            params.setId(info.getId());
            params.setTitle(info.getTitle());
            params.setOwnerId(info.getOwnerId());
            params.setOwnerName(info.getOwnerName());
            // The cover is the "ORIGIN" entry of the covers map, so getCovers() must not return
            // null here.
            params.setCoverUrl(info.getCovers().get("ORIGIN"));
            params.setRecoId(info.getRecoid());
            // Only videos carry the duet state; an album share keeps isDuet false, which
            // ShareTracker reports as is_duet "0".
            if (info.getVideo() != null) {
                params.setDuet(info.getVideo().isDueted());
            }
        }

        return params;
    }
}

/*
 * Builds share text as the message content, a space, and the share URL tagged with a ref query
 * parameter that names the chosen platform.
 */
package com.calbenor.android.manager.share;

import android.text.TextUtils;

import com.calbenor.base.model.share.ShareMsg;

public class ShareTextBuilder {
    public static String buildShareText(ShareMsg shareMsg, ShareHelper.PlatformType platformType) {
        // A null message yields an empty string instead of throwing.
        if (shareMsg == null) {
            return "";
        }
        return shareMsg.getContent() + " " + appendRefParam(shareMsg.getShareUrl(), platformType);
    }

    public static String appendRefParam(String shareUrl, ShareHelper.PlatformType platformType) {
        // An empty URL becomes "", so buildShareText then returns the content followed by a single
        // space.
        if (TextUtils.isEmpty(shareUrl)) {
            return "";
        }
        // A URL without "?" gains "?ref=…" and one that already has a query gains "&ref=…"; any
        // platform not listed, such as INSTAGRAM_STORY, COPY_LINK or SYSTEM, leaves the URL
        // unchanged.
        switch (platformType) {
            case TWITTER:
                shareUrl += shareUrl.contains("?") ? "&ref=twi" : "?ref=twi";
                break;
            case FACEBOOK:
                shareUrl += shareUrl.contains("?") ? "&ref=fb" : "?ref=fb";
                break;
            case WHATS_APP:
                shareUrl += shareUrl.contains("?") ? "&ref=wa" : "?ref=wa";
                break;
            case INSTAGRAM:
                shareUrl += shareUrl.contains("?") ? "&ref=in" : "?ref=in";
                break;
            case MESSENGER:
                shareUrl += shareUrl.contains("?") ? "&ref=msg" : "?ref=msg";
                break;
            case LINE:
                shareUrl += shareUrl.contains("?") ? "&ref=li" : "?ref=li";
                break;
            case SHARE_IT:
                shareUrl += shareUrl.contains("?") ? "&ref=sit" : "?ref=sit";
                break;
            default:
                break;
        }
        return shareUrl;
    }

    public static String buildStoreShareText(ShareHelper.PlatformType type, ShareMsg shareMsg) {
        if (shareMsg == null) {
            return "";
        }
        // This store URL already has a query string, so the ref is appended with "&".
        String playUrl = "https://play.google.com/store/apps/details?id=video.alibaba.mage.show.tube&referrer=utm_source%3Dwhatsapp_share";
        playUrl = appendRefParam(playUrl, type);
        return shareMsg.getContent() + " " + playUrl;
    }
}

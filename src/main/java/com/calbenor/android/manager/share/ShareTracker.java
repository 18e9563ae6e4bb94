/*
 * Reports share-flow analytics for one ShareParams. Each track method builds a fresh
 * ShareEventBuilder with the tracker's request id, adds fields that describe the shared content
 * according to the share type, and reports one "share" TaskEvent whose status names the step:
 * ready, tab, select, presuc, filesuc, filecancel or adstar. All events from one tracker carry the
 * same request id. The builder's map starts with class and is_duet, and later with-calls add keys
 * or overwrite them.
 */
package com.calbenor.android.manager.share;

import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.app.UtdidHelper;

import java.util.HashMap;
import java.util.Map;

public class ShareTracker {

    /**
     * Made once from the creation time, so every event from this tracker carries the same request
     * id.
     */
    private final String sessionId;

    private ShareParams shareParams;

    ShareTracker(ShareParams params) {
        sessionId = UtdidHelper.buildRequestId(System.currentTimeMillis());
        this.shareParams = params;
    }

    /**
     * VIDEO and ALBUM are both reported under cate video, with mode host when the owner is the
     * current user; share types other than the four listed report no ready event.
     */
    public void trackReady() {

        String id = shareParams.getId();
        String title = shareParams.getTitle();

        switch (shareParams.getShareType()) {
            case VIDEO:
            case ALBUM: {
                ShareEventBuilder.create(sessionId, shareParams)
                        .withVideo(id, title)
                        .withMode(shareParams.getOwnerId())
                        .sendReady();
            }
            break;
            case HASH_TAG: {
                ShareEventBuilder.create(sessionId, shareParams)
                        .withTheme(id, title)
                        .sendReady();
            }
            break;
            case USER: {
                ShareEventBuilder.create(sessionId, shareParams)
                        .withAvatar(id, title)
                        .sendReady();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Always describes the content as a video whatever the share type, so video_id and video_title
     * take whatever id and title the params hold.
     */
    public void trackTabShown() {
        ShareEventBuilder.create(sessionId, shareParams)
                .withVideo(shareParams.getId(), shareParams.getTitle())
                .withShareType(shareParams.getOwnerId())
                .sendTab();
    }

    /**
     * Uses the same per-type fields as trackReady but no mode; share types not listed report
     * nothing.
     */
    public void trackFileSuccess(ShareHelper.PlatformType platformType) {
        String id = shareParams.getId();
        String title = shareParams.getTitle();

        switch (shareParams.getShareType()) {
            case VIDEO:
            case ALBUM: {
                ShareEventBuilder.create(sessionId, shareParams)
                        .withVideo(id, title)
                        .send(platformType, "filesuc");
            }
            break;
            case HASH_TAG: {
                ShareEventBuilder.create(sessionId, shareParams)
                        .withTheme(id, title)
                        .send(platformType, "filesuc");
            }
            break;
            case USER: {
                ShareEventBuilder.create(sessionId, shareParams)
                        .withAvatar(id, title)
                        .send(platformType, "filesuc");
            }
            break;
            default:
                break;
        }
    }

    /**
     * Mirrors trackFileSuccess with status filecancel.
     */
    public void trackFileCancel(ShareHelper.PlatformType platformType) {
        String id = shareParams.getId();
        String title = shareParams.getTitle();

        switch (shareParams.getShareType()) {
            case VIDEO:
            case ALBUM: {
                ShareEventBuilder.create(sessionId, shareParams)
                        .withVideo(id, title)
                        .send(platformType, "filecancel");
            }
            break;
            case HASH_TAG: {
                ShareEventBuilder.create(sessionId, shareParams)
                        .withTheme(id, title)
                        .send(platformType, "filecancel");
            }
            break;
            case USER: {
                ShareEventBuilder.create(sessionId, shareParams)
                        .withAvatar(id, title)
                        .send(platformType, "filecancel");
            }
            break;
            default:
                break;
        }
    }


    /**
     * Unlike the file callbacks, share types not listed still report the select, with only the
     * base fields.
     */
    public void trackSelect(ShareHelper.PlatformType platformType) {

        String id = shareParams.getId();
        String title = shareParams.getTitle();

        switch (shareParams.getShareType()) {
            case VIDEO:
            case ALBUM: {
                // Here the type is VIDEO or ALBUM, so withShareType always writes share_type
                // "share".
                ShareEventBuilder.create(sessionId, shareParams)
                        .withVideo(id, title)
                        .withShareType(shareParams.getOwnerId())
                        .sendSelect(platformType);
            }
            break;
            case HASH_TAG: {
                ShareEventBuilder.create(sessionId, shareParams)
                        .withTheme(id, title)
                        .sendSelect(platformType);
            }
            break;
            case USER: {
                ShareEventBuilder.create(sessionId, shareParams)
                        .withAvatar(id, title)
                        .sendSelect(platformType);
            }
            break;
            default:
                ShareEventBuilder.create(sessionId, shareParams)
                        .sendSelect(platformType);
                break;
        }
    }

    /**
     * Reported without a platform, so the event carries no reason; video_id is empty unless the
     * share type is VIDEO, and avatar_id holds the owner id.
     */
    public void trackAdStar() {

        String id = shareParams.getShareType() == ShareHelper.ShareType.VIDEO ? shareParams.getId() : "";
        String title = shareParams.getTitle();

        ShareEventBuilder.create(sessionId, shareParams)
                .withVideo(id, title)
                .withAvatarId(shareParams.getOwnerId())
                .send(null, "adstar");
    }

    /**
     * Same branches as trackSelect with status presuc; media shares also record share_type.
     */
    public void trackPreSuccess(ShareHelper.PlatformType platformType) {
        String id = shareParams.getId();
        String title = shareParams.getTitle();

        switch (shareParams.getShareType()) {
            case VIDEO:
            case ALBUM: {
                    ShareEventBuilder.create(sessionId, shareParams)
                            .withVideo(id, title)
                            .withShareType(shareParams.getOwnerId())
                            .send(platformType, "presuc");
            }
                break;
            case HASH_TAG: {
                ShareEventBuilder.create(sessionId, shareParams)
                        .withTheme(id, title)
                        .send(platformType, "presuc");
            }
                break;
            case USER: {
                ShareEventBuilder.create(sessionId, shareParams)
                        .withAvatar(id, title)
                        .send(platformType, "presuc");
            }
                break;
            default:
                ShareEventBuilder.create(sessionId, shareParams)
                        .send(platformType, "presuc");
                break;
        }
    }

    /**
     * Collects event arguments in a map and reports them on one TaskEvent; each track method
     * creates one builder and sends it once.
     */
    public static class ShareEventBuilder {

        private ShareParams shareParams;

        private Map<String, String> params = new HashMap<>();

        private TaskEvent event = new TaskEvent();

        public static ShareEventBuilder create(String sessionId, ShareParams shareParams) {
            return new ShareEventBuilder(sessionId, shareParams);
        }

        /**
         * Every event starts with class "bottom" and is_duet "1" or "0" from the params, so these
         * two keys appear in all reports.
         */
        ShareEventBuilder(String sessionId, ShareParams shareParams) {
            this.shareParams = shareParams;
            event.setRequestId(sessionId);
            event.setType("share");

            params.put("class", "bottom");
            params.put("is_duet", shareParams.isDuet() ? "1" : "0");
        }


        ShareEventBuilder withVideo(String videoId, String videoTitle) {
            params.put("cate", "video");
            params.put("video_id", videoId);
            params.put("video_title", videoTitle);
            return this;
        }

        /**
         * "host" when ownerId is the current user's uid, otherwise "guest".
         */
        ShareEventBuilder withMode(String ownerId) {
            params.put("mode",  UserBadges.isCurrentUid(ownerId) ?  "host" : "guest");
            return this;
        }

        /**
         * VIDEO gives "share", INVITE_DUET gives "duet", ASK_FOR_LIKE gives be_hot_1 for the owner
         * and be_hot_2 for anyone else, and every other type falls back to "share"; ownerId
         * matters only for ASK_FOR_LIKE.
         */
        ShareEventBuilder withShareType(String ownerId) {
            String shareType = "share";
            if (shareParams.getShareType() == ShareHelper.ShareType.VIDEO) {
                shareType = "share";
            } else if (shareParams.getShareType() == ShareHelper.ShareType.INVITE_DUET) {
                shareType = "duet";
            } else if (shareParams.getShareType() == ShareHelper.ShareType.ASK_FOR_LIKE) {
                shareType = UserBadges.isCurrentUid(ownerId) ?  "be_hot_1" : "be_hot_2";
            }
            params.put("share_type", shareType);
            return this;
        }

        ShareEventBuilder withTheme(String topicId, String topicName) {
            params.put("cate", "theme");
            params.put("theme_id", topicId);
            params.put("theme_title", topicName);
            return this;
        }

        ShareEventBuilder withAvatar(String user_id, String userName) {
            params.put("cate", "avatar");
            params.put("avatar_id", user_id);
            params.put("avatar_title", userName);
            return this;
        }

        /**
         * Sets only avatar_id and leaves cate alone, so trackAdStar keeps the cate video set by
         * withVideo.
         */
        ShareEventBuilder withAvatarId(String user_id) {
            params.put("avatar_id", user_id);
            return this;
        }

        /**
         * Ready and tab events carry no reason because no platform is involved.
         */
        void sendReady() {
            event.setStatus("ready");
            event.addArgs(params);
            AnalyticsReporter.reportEvent(event);
        }

        void sendTab() {
            event.setStatus("tab");
            event.addArgs(params);
            AnalyticsReporter.reportEvent(event);
        }

        void sendSelect(ShareHelper.PlatformType platformType) {
            send(platformType, "select");
        }

        /**
         * Maps the platform to a short reason label, with both Instagram targets sharing "ins" and
         * any unlisted platform, such as AD_STAR, reported as "unknown"; a null platform leaves
         * the reason unset.
         */
        void send(ShareHelper.PlatformType platformType, String status) {
            event.setStatus(status);
            if (platformType != null) {
                String reason = "unknown";
                switch (platformType) {
                    case FACEBOOK:
                        reason = "facebook";
                        break;
                    case INSTAGRAM:
                    case INSTAGRAM_STORY:
                        reason = "ins";
                        break;
                    case MESSENGER:
                        reason = "messenger";
                        break;
                    case TWITTER:
                        reason = "twitter";
                        break;
                    case COPY_LINK:
                        reason = "copy";
                        break;
                    case LINE:
                        reason = "line";
                        break;
                    case SYSTEM:
                        reason = "sys";
                        break;
                    case SHARE_IT:
                        reason = "shareit";
                        break;
                    case WHATS_APP:
                        reason = "whatsapp";
                        break;
                    default:
                        break;
                }
                event.setReason(reason);
            }
            event.addArgs(params);
            AnalyticsReporter.reportEvent(event);
        }
    }
}

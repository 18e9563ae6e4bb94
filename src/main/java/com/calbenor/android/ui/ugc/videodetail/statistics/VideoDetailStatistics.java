/*
 * Builds and sends analytics events for the video detail screen. An instance keeps the current
 * media info set through setMediaInfo, per-video once-only show flags, the ids of themes already
 * shown and a refer page read from shared preferences when an activity is bound. Instance methods
 * assemble parameters with ReportBuilder and finish with send for click events, sendDetailPlay for
 * show events on the "detailplay" page, or submit for page views. Static helpers report detail
 * requests, resolve video hosts in the background, and time page start-up and rendering through
 * PerformanceManager tracks that must be begun before events are added to them.
 */
package com.calbenor.android.ui.ugc.videodetail.statistics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.player.PlayerHost;
import com.calbenor.android.ui.ugc.topicset.helper.TopicSetTracker;
import com.calbenor.android.ui.ugc.videodetail.Scenes;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailActivity;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.widget.HashTagTextBinder;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.LogEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.analytics.event.ShowEvent;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.analytics.manager.IpReporter;
import com.calbenor.base.analytics.manager.LogSender;
import com.calbenor.base.analytics.manager.PerformanceManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.detail.HashTag;
import com.calbenor.base.basefragment.model.detail.MagicDetail;
import com.calbenor.base.basefragment.model.detail.TopicSongDetail;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.play.VideoUri;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.util.thread.WorkThreadPool;
import com.calbenor.base.widget.followview.FollowSourceHelper;
import com.calbenor.base.widget.swipeback.SwipeBackManager;
import com.calbenor.base.widget.swipeback.core.SwipeBackTouchHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDetailStatistics {

    /**
     * Current video for the reports that take no media argument; while it is null the builder
     * writes the literal "null" for video id and title.
     */
    private MGMediaInfo mediaInfo;
    /**
     * Once-only show flags keyed by video id, created on demand by getViewState and never removed
     * while the instance lives.
     */
    private HashMap<String, ViewFlags> viewStates = new HashMap<>();
    /**
     * Theme ids already reported as shown; the list is not keyed by video, so a theme reported for
     * one video is skipped for every later video on this instance.
     */
    private List<String> shownThemeIds = new ArrayList<>();
    /**
     * Fallback value for the "reason" parameter when an action was not started by the user.
     */
    private String referPage;

    /**
     * Returns the statistics object held by a VideoDetailActivity, so every caller on that
     * activity shares its flags and media info. Any other context throws in debug builds and
     * otherwise gets a fresh instance whose state nobody else sees.
     */
    public static VideoDetailStatistics getInstance(Context context) {
        if (!(context instanceof VideoDetailActivity)) {
            if (AppContext.isDebug())
                throw new IllegalArgumentException("VideoDetailStatistics for VideoDetailActivity only");
            return new VideoDetailStatistics((Activity) context);
        }
        return ((VideoDetailActivity) context).getViewModel();
    }

    public VideoDetailStatistics(Activity activity) {
        bindActivity(activity);
    }

    private void bindActivity(Activity activity) {
        // A null activity returns here, leaving referPage null and no swipe callback; otherwise
        // swipe exits are reported through the layout's slide callback, registered only when the
        // activity has a swipe-back layout.
        if (activity == null)
            return;
        // 详情页退出统计
        if (SwipeBackManager.getInstance().getSwipeBackLayout(activity) != null)
            SwipeBackManager.getInstance().getSwipeBackLayout(activity).setSlideCallback(type -> reportSwipeBackExit(type));
        // Read once at bind time; later changes to the stored value are not seen by this instance.
        referPage = SpUtil.getString("refer_page", "");
        Log.d("VideoDetailStatistics", "referPage: " + referPage);
    }

    public void setMediaInfo(MGMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * Page view for the play page; media_type is "video" only when the scene's media type is 0,
     * otherwise "picture".
     */
    public void reportPlayDetail(String videoId, Scenes scenes, String referCardType) {
        PageViewEvent event = new PageViewEvent();
        event.setPage("detailplay");
        event.addArg("video_id", videoId);
        event.addArg("media_type", scenes.getMediaType() == 0 ? "video" : "picture");
        event.addArg("refer_card_type", referCardType);
        AnalyticsReporter.reportPageView(event);
    }

    /**
     * Closing page view: the video_id taken from the media info is overwritten by videoId, and
     * theme ids and titles are joined with "|" when hash tags exist. With null media info,
     * video_title stays the literal "null".
     */
    public void reportWithCardType(MGMediaInfo mediaInfo, String videoId, String referCardType) {
        ReportBuilder.create()
                .withMediaInfo(mediaInfo)
                .withVideoId(videoId)
                .putParam("refer_card_type", referCardType)
                .withThemes(mediaInfo == null ? null : mediaInfo.getHashTags())
                .submit();
    }

    public void reportAvatarTopClick() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("avatar", "top");
    }

    public void reportButtonAvatarPlay() {
        ReportBuilder.create().withMediaInfo(mediaInfo).withActionDetail("button").send("avatar", "play");
    }

    public void reportSlidePlay() {
        ReportBuilder.create().withMediaInfo(mediaInfo).withActionDetail("slide").send("avatar", "play");
    }

    public void reportButtonLike() {
        ReportBuilder.create().withMediaInfo(mediaInfo).withActionDetail("button").send("like", "play");
    }

    public void reportButtonUnlike() {
        ReportBuilder.create().withMediaInfo(mediaInfo).withActionDetail("button").send("unlike", "play");
    }

    public void reportDoubleTapLike() {
        ReportBuilder.create().withMediaInfo(mediaInfo).withActionDetail("double").send("like", "play");
    }

    /**
     * Same cmt/play click as reportFirstComment but with is_first_cmt "0"; cmt_avatar is the owner
     * id, or empty when no media info is set.
     */
    public void reportCommentEntry() {
        ReportBuilder.create().withMediaInfo(mediaInfo)
                .putParam("cmt_avatar", mediaInfo == null ? "" : mediaInfo.getOwnerId())
                .putParam("is_first_cmt", "0").send("cmt", "play");
    }

    public void reportFirstComment() {
        ReportBuilder.create().withMediaInfo(mediaInfo)
                .putParam("cmt_avatar", mediaInfo == null ? "" : mediaInfo.getOwnerId())
                .putParam("is_first_cmt", "1").send("cmt", "play");
    }

    /**
     * sub_source is the name from FollowSourceHelper's source info at the moment of the call.
     */
    public void reportSubscribeTop() {
        ReportBuilder.create().withMediaInfo(mediaInfo)
                .putParam("sub_source", FollowSourceHelper.getSourceInfo().name).send("sub", "top");
    }

    public void reportSubscribePlay() {
        ReportBuilder.create().withMediaInfo(mediaInfo)
                .putParam("sub_source", FollowSourceHelper.getSourceInfo().name).send("sub", "play");
    }

    public void reportThemeClick(HashTag topic) {
        ReportBuilder.create().withMediaInfo(mediaInfo).withTheme(topic).send("theme", "play");
    }

    public void reportAtClick(String id, String title) {
        ReportBuilder.create().withMediaInfo(mediaInfo).withAt(id, title).send("avatar", "title");
    }

    public void reportActiveShare() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("activeshare", "play");
    }

    public void reportBackButtonExit() {
        ReportBuilder.create().withMediaInfo(mediaInfo).withActionDetail("button").send("exit", "top");
    }

    /**
     * LEFT_TO_RIGHT maps to "slide"; every other drag type maps to "topToBot".
     */
    private void reportSwipeBackExit(SwipeBackTouchHelper.DragType type) {
        ReportBuilder.create().withMediaInfo(mediaInfo)
                .withActionDetail(type == SwipeBackTouchHelper.DragType.LEFT_TO_RIGHT ? "slide" : "topToBot")
                .send("exit", "top");
    }

    public void reportSystemExit() {
        ReportBuilder.create().withMediaInfo(mediaInfo).withActionDetail("system").send("exit", "top");
    }

    public void reportDuetSubmit() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("submit", "duet");
    }

    public void reportRecreatePlay() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("recreate", "play");
    }

    public void reportRewardListTop() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("rewardlist", "top");
    }

    public void reportGiftPlay() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("gift", "play");
    }

    /**
     * The check and the flag update run inside the callback given to runWhenVisible, so the gift
     * show is reported at most once per video id for this instance, and only when that callback
     * runs. mediaInfo must be non-null because its id is read there.
     */
    public void reportGiftOnce(VideoDetailFragment fragment, MGMediaInfo mediaInfo) {
        fragment.runWhenVisible(() -> {
            ViewFlags flags = getViewState(mediaInfo.getId());
            if (!flags.giftShown) {
                ReportBuilder.create().withMediaInfo(mediaInfo).sendDetailPlay("gift", "gift");
                flags.giftShown = true;
            }
        });
    }

    /**
     * mediaInfo and its topic detail must be non-null, as both are dereferenced; a null song only
     * yields empty music fields.
     */
    public void reportMusicPlay(MGMediaInfo mediaInfo) {
        ReportBuilder.create().withMediaInfo(mediaInfo).withMusic(mediaInfo.getTopicDetail().song).send("music", "play");
    }

    public void reportDuetPlay(MGMediaInfo mediaInfo) {
        ReportBuilder.create().withMediaInfo(mediaInfo).withDuet(mediaInfo).send("duet", "play");
    }

    public void reportFaceuPlay(MGMediaInfo mediaInfo) {
        ReportBuilder.create().withMediaInfo(mediaInfo).withFaceu(mediaInfo.getTopicDetail().magicEmoji).send("faceu", "play");
    }

    /**
     * Same once-per-video pattern as reportGiftOnce with its own flag, so music, faceu, duet and
     * gift shows are tracked independently for the same video.
     */
    public void reportMusicShowOnce(VideoDetailFragment fragment, MGMediaInfo mediaInfo) {
        fragment.runWhenVisible(() -> {
            ViewFlags flags = getViewState(mediaInfo.getId());
            if (!flags.musicShown) {
                ReportBuilder.create().withMediaInfo(mediaInfo).withMusic(mediaInfo.getTopicDetail().song).sendDetailPlay("music", "play");
                flags.musicShown = true;
            }
        });
    }

    public void reportFaceuShowOnce(VideoDetailFragment fragment, MGMediaInfo mediaInfo) {
        fragment.runWhenVisible(() -> {
            ViewFlags flags = getViewState(mediaInfo.getId());
            if (!flags.faceuShown) {
                ReportBuilder.create().withMediaInfo(mediaInfo).withFaceu(mediaInfo.getTopicDetail().magicEmoji).sendDetailPlay("faceu", "play");
                flags.faceuShown = true;
            }
        });
    }

    public void reportDuetShowOnce(VideoDetailFragment fragment, MGMediaInfo mediaInfo) {
        fragment.runWhenVisible(() -> {
            ViewFlags flags = getViewState(mediaInfo.getId());
            if (!flags.duetShown) {
                ReportBuilder.create().withMediaInfo(mediaInfo).withDuet(mediaInfo).sendDetailPlay("duet", "play");
                flags.duetShown = true;
            }
        });
    }

    public void reportDuetEntryShowOnce(VideoDetailFragment fragment, MGMediaInfo mediaInfo) {
        fragment.runWhenVisible(() -> {
            ViewFlags flags = getViewState(mediaInfo.getId());
            // The flag is set only after a report, so while the video has no duet owner id the
            // entry stays unmarked and a later call can still report it.
            if (!flags.duetEntryShown && mediaInfo.getVideo() != null && !TextUtils.isEmpty(mediaInfo.getVideo().getDuetOwnerId())) {
                ReportBuilder.create().withMediaInfo(mediaInfo).sendDetailPlay("show", "duet");
                flags.duetEntryShown = true;
            }
        });
    }

    public void reportSupport(MGMediaInfo mediaInfo, String uid) {
        ReportBuilder.create().withMediaInfo(mediaInfo).putParam("support_id", uid).send("support", "duet");
    }

    public void reportNickClick(MGMediaInfo mediaInfo, String uid) {
        ReportBuilder.create().withMediaInfo(mediaInfo).putParam("support_id", uid).send("nick", "duet");
    }

    public void reportCollectionWindow() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("collection", "window");
    }

    public void reportDuetOff() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("off", "duet");
    }

    public void reportDuetOn() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("on", "duet");
    }

    /**
     * Duplicates are filtered through the shared theme list, checked and updated right away rather
     * than on visibility.
     */
    public void reportThemeShowOnce(MGMediaInfo mediaInfo, HashTagTextBinder.HashTagItem item) {
        if (!shownThemeIds.contains(item.getHashTag().id)) {
            ReportBuilder.create().withMediaInfo(mediaInfo).withThemeItem(item).sendDetailPlay("theme", "play");
            shownThemeIds.add(item.getHashTag().id);
        }
    }

    public void reportAvatarTitleShow(MGMediaInfo mediaInfo, String id, String title) {
        ReportBuilder.create().withMediaInfo(mediaInfo).withAt(id, title).sendDetailPlay("avatar", "title");
    }

    /**
     * reason is the sync event type's enum name in lower case; mediaInfo and syncEvent must both
     * be non-null.
     */
    public void reportShare(MGMediaInfo mediaInfo, SyncEvent syncEvent) {
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setType("share");
        taskEvent.setReason(syncEvent.getType().name().toLowerCase());
        taskEvent.setStatus("guide");
        taskEvent.addArg("video_id", mediaInfo.getId());
        taskEvent.addArg("video_title", mediaInfo.getTitle());
        AnalyticsReporter.reportTask(taskEvent);
    }

    /**
     * Unlike the other once-only reports, a null mediaInfo is skipped here; like_cnt carries the
     * like count at the time the callback runs.
     */
    public void reportLikesShowOnce(VideoDetailFragment fragment, MGMediaInfo mediaInfo) {
        if (mediaInfo != null) {
            fragment.runWhenVisible(() -> {
                ViewFlags flags = getViewState(mediaInfo.getId());
                if (!flags.likesShown) {
                    ReportBuilder.create().withMediaInfo(mediaInfo).putParam("like_cnt", String.valueOf(mediaInfo.getLikeCount())).sendDetailPlay("show", "likes");
                    flags.likesShown = true;
                }
            });
        }
    }

    public void reportActiveComment() {
        ReportBuilder.create().withMediaInfo(mediaInfo)
                .putParam("cmt_avatar", mediaInfo == null ? "" : mediaInfo.getOwnerId())
                .send("activecmt", "cmt");
    }

    public void reportActiveReply(String avatarId) {
        ReportBuilder.create().withMediaInfo(mediaInfo).putParam("cmt_avatar", avatarId).send("activereply", "cmt");
    }

    /**
     * Returns the click event's log id to the caller. reason is "user" when source is true,
     * otherwise the stored refer page.
     */
    public String reportCommentSent(String text, boolean isReply, String avatarId, boolean source) {
        return ReportBuilder.create().withMediaInfo(mediaInfo).putParam("cmt_type", isReply ? "reply" : "cmt")
                .putParam("content", text).putParam("cmt_avatar", avatarId)
                .putParam("reason", source ? "user" : referPage).send("sent", "cmt");
    }

    public void reportDeleteComment(String text) {
        ReportBuilder.create().withMediaInfo(mediaInfo).putParam("content", text).send("delete", "cmt");
    }

    public void reportConfirmDelete(String text) {
        ReportBuilder.create().withMediaInfo(mediaInfo).putParam("content", text).send("confirm", "delete");
    }

    public void reportCancelDelete(String text) {
        ReportBuilder.create().withMediaInfo(mediaInfo).putParam("content", text).send("cancel", "delete");
    }

    public void reportCommentSuccess(String text, String commentId, boolean isReply) {
        ReportBuilder.create().withMediaInfo(mediaInfo).putParam("cmt_type", isReply ? "reply" : "cmt")
                .putParam("content", text).putParam("commentId", commentId).send("suc", "cmt");
    }

    public void reportCommentFailure(String text, boolean isReply, String errMsg) {
        ReportBuilder.create().withMediaInfo(mediaInfo).putParam("cmt_type", isReply ? "reply" : "cmt")
                .putParam("content", text).putParam("error_message", errMsg).send("fail", "cmt");
    }

    public void reportCommentAvatarClick(String id) {
        ReportBuilder.create().withMediaInfo(mediaInfo).putParam("cmt_avatar", id).send("avatar", "cmt");
    }

    public void reportCommentNickClick(String id) {
        ReportBuilder.create().withMediaInfo(mediaInfo).putParam("cmt_avatar", id).send("nick", "cmt");
    }

    public void reportThreeDotsTop() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("three", "top");
    }

    public void reportDeleteWindow() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("delete", "window");
    }

    public void reportDislikeWindow() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("dislike", "window");
    }

    public void reportDownloadWindow() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("download", "window");
    }

    public void reportAdStarWindow() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("adstar", "window");
    }

    public void reportReportWindow() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("report", "window");
    }

    public void reportConfirmDeleteClick() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("confirm", "delete");
    }

    public void reportCancelDeleteClick() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("cancel", "delete");
    }

    public void reportLikesLikes() {
        ReportBuilder.create().withMediaInfo(mediaInfo).send("likes", "likes");
    }

    /**
     * The keyboard appearing goes out as a show event on the detail page, while its disappearance
     * below is sent as a click event.
     */
    public void reportKeyboardShow(boolean bySource) {
        ReportBuilder.create().withMediaInfo(mediaInfo).putParam("reason", bySource ? "user" : referPage).sendDetailPlay("show", "keyboard");
    }

    public void reportKeyboardDisappear(boolean bySource) {
        ReportBuilder.create().withMediaInfo(mediaInfo).putParam("reason", bySource ? "user" : referPage).send("disappear", "keyboard");
    }

    /**
     * Flat parameter map for one video. Without media info only video_id is set, from videoId.
     * Theme ids and titles are joined with "|", e.g. tags (a, Cat) and (b, Dog) give "a|b" and
     * "Cat|Dog", and no tags give empty strings. Play URL and quality are added only when videoUri
     * is given.
     */
    public static Map<String, String> buildParams(MGMediaInfo mediaInfo, String videoId, VideoUri videoUri) {
        Map<String, String> params = new HashMap<>();
        if (mediaInfo == null) {
            params.put("video_id", videoId);
        } else {
            params.put("video_id", mediaInfo.getId());
            params.put("video_title", mediaInfo.getTitle());
            params.put("video_source", getVideoSource(mediaInfo));
            StringBuilder sbId = new StringBuilder();
            StringBuilder sbTitle = new StringBuilder();
            if (mediaInfo.getHashTags() != null) {
                for (HashTag topic : mediaInfo.getHashTags()) {
                    sbId.append(topic.id).append("|");
                    sbTitle.append(topic.tag).append("|");
                }
                // Drops the trailing separator left by the loop; an empty tag list leaves both
                // builders empty.
                if (sbId.toString().endsWith("|")) {
                    sbId = new StringBuilder(sbId.substring(0, sbId.length() - 1));
                }
                if (sbTitle.toString().endsWith("|")) {
                    sbTitle = new StringBuilder(sbTitle.substring(0, sbTitle.length() - 1));
                }
            }
            params.put("theme_id", sbId.toString());
            params.put("theme_title", sbTitle.toString());
            params.put("avatar_id", mediaInfo.getOwnerId());
            params.put("avatar_title", mediaInfo.getOwnerName());
            // "1" only when a config exists and marks auto play; a missing config counts as "0".
            params.put("is_auto_play", mediaInfo.getConfig() != null && mediaInfo.getConfig().isFromAutoPlay() ? "1" : "0");
            params.put("video_strgy", mediaInfo.getStrategy());
            params.put("is_duet", mediaInfo.getVideo() != null && mediaInfo.getVideo().isDueted() ? "1" : "0");
            params.put("refer_card_type", mediaInfo.getHostCardType());
            params.put("reco_extra", mediaInfo.getRecoExtra());
            if (videoUri != null) {
                params.put("play_url", videoUri.getUrl());
                params.put("play_quality", videoUri.getQuality());
            }
        }
        return params;
    }

    /**
     * Source types 0 to 3 map to "upload", 4 maps to "grab", and any other value or a null media
     * info gives "unknown".
     */
    private static String getVideoSource(MGMediaInfo mediaInfo) {
        if (mediaInfo == null)
            return "unknown";
        switch (mediaInfo.getSourceType()) {
            case 0:
            case 1:
            case 2:
            case 3:
                return "upload";
            case 4:
                return "grab";
            default:
                return "unknown";
        }
    }

    /**
     * Request task for the detail endpoint carrying the base URL, the error's toString and the
     * caller's timestamp; e must be non-null.
     */
    public static void reportDetailFailure(String vid, Throwable e, long ts) {
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setType("request");
        taskEvent.setStatus("http_/play/v1/detail");
        taskEvent.setReason("fail");
        taskEvent.addArg("vid", vid);
        taskEvent.addArg("host", UrlConfig.getBaseUrl());
        taskEvent.addArg("error", e.toString());
        taskEvent.addArg("ts", String.valueOf(ts));
        AnalyticsReporter.reportTask(taskEvent);
    }

    public static void reportDetailSuccess(String vid, long ts) {
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setType("request");
        taskEvent.setStatus("http_/play/v1/detail");
        taskEvent.setReason("success");
        taskEvent.addArg("vid", vid);
        taskEvent.addArg("host", UrlConfig.getBaseUrl());
        taskEvent.addArg("ts", String.valueOf(ts));
        AnalyticsReporter.reportTask(taskEvent);
    }

    /**
     * Returns the flags for a video id, creating and storing them on first use so later calls see
     * the same object.
     */
    private ViewFlags getViewState(String vid) {
        ViewFlags viewState = viewStates.get(vid);
        if (viewState == null) {
            viewState = new ViewFlags();
            viewStates.put(vid, viewState);
        }
        return viewState;
    }

    /**
     * Resolves the video host only for non-empty URLs whose lower-cased form contains the checked
     * host substring, then hands the formatted addresses to IpReporter.
     */
    public static void reportDnsResolution(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl) && videoUrl.toLowerCase().contains("media.cdn.example")) {
            // Name lookup blocks on the network, so it runs on WorkThreadPool; Android rejects
            // network access on the main thread.
            WorkThreadPool.execute(() -> {
                try {
                    Uri uri = Uri.parse(videoUrl);
                    InetAddress[] addresses = InetAddress.getAllByName(uri.getHost());
                    List<String> list = new ArrayList<>();
                    for (InetAddress address : Arrays.asList(addresses)) {
                        String ip = NetworkUtils.formatIpAddress(address, true);
                        if (!TextUtils.isEmpty(ip)) {
                            list.add(ip);
                        }
                    }
                    // Nothing is posted when the host yields no addresses or every address formats
                    // to an empty string.
                    if (!list.isEmpty()) {
                        LogSender.getInstance().post(() -> IpReporter.reportIps(list));
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Once-only show markers for one video; each is set right after its show event is sent.
     */
    private static class ViewFlags {
        private boolean musicShown = false;
        private boolean faceuShown = false;
        private boolean duetShown = false;
        private boolean likesShown = false;
        private boolean duetEntryShown = false;
        private boolean giftShown = false;
    }

    /**
     * Collects parameters into one map for a single event; keys written later replace earlier
     * ones, so call order decides which value is sent.
     */
    static class ReportBuilder {

        Map<String, String> params = new HashMap<>();

        public static ReportBuilder create() {
            return new ReportBuilder();
        }

        /**
         * With null media info only video_id and video_title are set, both to the literal string
         * "null". media_type is "picture" when the media has no video object, and the duet source
         * fields are added only when it has one.
         */
        public ReportBuilder withMediaInfo(MGMediaInfo mediaInfo) {
            if (mediaInfo == null) {
                params.put("video_id", "null");
                params.put("video_title", "null");
            } else {
                params.put("avatar_id", mediaInfo.getOwnerId());
                params.put("avatar_title", mediaInfo.getOwnerName());
                params.put("recoid", mediaInfo.getRecoid());
                params.put("video_id", mediaInfo.getId());
                params.put("video_title", mediaInfo.getTitle());
                params.put("is_duet", mediaInfo.getVideo() != null && mediaInfo.getVideo().isDueted() ? "1" : "0");
                params.put("media_type", mediaInfo.getVideo() == null ? "picture" : "video");
                if (mediaInfo.getVideo() != null) {
                    params.put("source_vid", mediaInfo.getVideo().getDuetVid());
                    params.put("source_avt", mediaInfo.getVideo().getDuetOwnerId());
                }
            }
            return this;
        }

        ReportBuilder withVideoId(String videoId) {
            params.put("video_id", videoId);
            return this;
        }

        /**
         * A null song gives empty id and title and the music type name for topic type 0.
         */
        ReportBuilder withMusic(TopicSongDetail music) {
            params.put("music_id", music == null ? "" : music.id);
            params.put("music_title", music == null ? "" : music.title);
            params.put("music_type", TopicSetTracker.getMusicTypeName(music == null ? 0 : music.topicType));
            return this;
        }

        ReportBuilder withFaceu(MagicDetail faceu) {
            params.put("faceu_id", faceu == null ? "" : faceu.id);
            params.put("faceu_title", faceu == null ? "" : faceu.title);
            return this;
        }

        /**
         * With null media info no duet fields are added; with no video object both are written as
         * empty strings.
         */
        ReportBuilder withDuet(MGMediaInfo mediaInfo) {
            if (mediaInfo != null) {
                params.put("duet_id", mediaInfo.getVideo() == null ? "" : mediaInfo.getVideo().getDuetVid());
                params.put("duet_title", mediaInfo.getVideo() == null ? "" : mediaInfo.getVideo().getDuetOwnerName());
            }
            return this;
        }

        ReportBuilder withTheme(HashTag topic) {
            if (topic != null) {
                params.put("theme_id", topic.id);
                params.put("theme_title", topic.tag);
            }
            return this;
        }

        ReportBuilder withAt(String id, String title) {
            params.put("at_id", id);
            params.put("at_title", title);
            return this;
        }

        ReportBuilder withActionDetail(String detail) {
            params.put("action_detail", detail);
            return this;
        }

        /**
         * Sends the collected map as a click event with the given action and module and returns
         * the event's log id.
         */
        String send(String action, String module) {
            ClickEvent event = new ClickEvent();
            event.addArgs(params);
            event.setActionAndRecord(action);
            event.setModuleAndRecord(module);
            AnalyticsReporter.reportClick(event);
            return event.getLogId();
        }

        /**
         * Sends the map as a generic page view; no page name is set here, unlike reportPlayDetail.
         */
        public void submit() {
            PageViewEvent pv = new PageViewEvent();
            pv.addArgs(params);
            AnalyticsReporter.report(pv);
        }

        /**
         * Joins ids and titles with "|" in list order and strips the final separator; an empty
         * list writes empty strings, while null leaves any earlier theme values untouched.
         */
        ReportBuilder withThemes(List<HashTag> topics) {
            if (topics != null) {
                StringBuilder id = new StringBuilder();
                StringBuilder title = new StringBuilder();
                for (HashTag topic : topics) {
                    title.append(topic.tag).append("|");
                    id.append(topic.id).append("|");
                }
                StringBuilder trimId = id.toString().endsWith("|") ? new StringBuilder(id.substring(0, id.length() - 1)) : id;
                StringBuilder trimTitle = title.toString().endsWith("|") ? new StringBuilder(title.substring(0, title.length() - 1)) : title;
                params.put("theme_id", trimId.toString());
                params.put("theme_title", trimTitle.toString());
            }
            return this;
        }

        ReportBuilder withThemeItem(HashTagTextBinder.HashTagItem item) {
            params.put("theme_id", String.valueOf(item.getHashTag().id));
            params.put("theme_title", item.getHashTag().tag);
            return this;
        }

        /**
         * Show event on the "detailplay" page; unlike send, it returns no log id.
         */
        void sendDetailPlay(String action, String module) {
            ShowEvent showEvent = new ShowEvent();
            showEvent.addArgs(params);
            showEvent.setPage("detailplay");
            showEvent.setAction(action);
            showEvent.setModule(module);
            AnalyticsReporter.reportShow(showEvent);
        }

        ReportBuilder putParam(String key, String value) {
            params.put(key, value);
            return this;
        }
    }

    /**
     * Times play page start-up as one "play_page_init" track: startPageInit begins it,
     * reportEntrance and reportFrame add nodes, and reportVideoReady adds the last node, finishes
     * the track and reports the "play" performance data.
     */
    public static class PlayPageStats {
        public static void startPageInit() {
            PerformanceManager.INSTANCE.beginTrack("play_page_init");
        }

        // 入口打点，附带播放内核类型
        public static void reportEntrance() {
            LogEvent logEvent = new LogEvent();
            // The core type comes from the PlayerHost service looked up in ServiceRegistry.
            logEvent.addArg("coreType", String.valueOf(ServiceRegistry.getService(PlayerHost.class).getCoreType()));
            PerformanceManager.INSTANCE.addEvent("play_page_init", "play_entrance", logEvent);
        }

        // 记录 play_frame 节点
        public static void reportFrame() {
            PerformanceManager.INSTANCE.addEvent("play_page_init", "play_frame", null);
        }

        // 记录 play_video 节点并结束 play_page_init 计时
        public static void reportVideoReady(String referCardType) {
            LogEvent logEvent = new LogEvent();
            logEvent.addArg("refer_card_type", referCardType);
            PerformanceManager.INSTANCE.addEvent("play_page_init", "play_video", logEvent);
            PerformanceManager.INSTANCE.finishTrack("play_page_init");
            PerformanceManager.INSTANCE.reportPerformance("play");
        }
    }

    /**
     * Times rendering as a "play_render" track; startRender must run before reportRenderEnd adds
     * its node, finishes the track and reports it.
     */
    public static class PlayRenderStats {
        public static void startRender() {
            PerformanceManager.INSTANCE.beginTrack("play_render");
        }

        public static void reportRenderEnd(MGMediaInfo mgMediaInfo) {
            LogEvent logEvent = new LogEvent();
            // Requires a non-null config; is_first_play is "1" when it marks the first page, and
            // index is its position as text.
            logEvent.addArg("is_first_play", mgMediaInfo.getConfig().isFirstPage() ? "1" : "0");
            logEvent.addArg("index", String.valueOf(mgMediaInfo.getConfig().getIndex()));
            logEvent.addArg("refer_card_type", mgMediaInfo.getHostCardType());
            PerformanceManager.INSTANCE.addEvent("play_render", "play_video_new", logEvent);
            PerformanceManager.INSTANCE.finishTrack("play_render");
            PerformanceManager.INSTANCE.reportPerformance("play_render");
        }
    }
}

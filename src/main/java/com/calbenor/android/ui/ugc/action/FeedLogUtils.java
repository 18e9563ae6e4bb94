/*
 * Builds analytics events for the UGC feed and sends them through AnalyticsReporter. Most public
 * methods copy fields of an EntityWrapper into a string map and pass it to one of four private
 * senders. Those fields come from its base, video, user, topic and index details and its list
 * position. sendPageLog sends a recorded ClickEvent via reportTask, sendCardLog a ShowEvent via
 * reportDownload, sendEventMap a PageViewEvent via report, and sendEvent a TaskEvent via
 * reportEvent. Two static fields carry state between calls: launchPages gates the one-time launch
 * report, and farthestPosition is the mark used for back-fill detection.
 */
package com.calbenor.android.ui.ugc.action;

import android.text.TextUtils;

import com.calbenor.android.base.task.launch.LaunchManager;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.analytics.event.ShowEvent;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.analytics.manager.PerformanceManager;
import com.calbenor.base.app.UtdidHelper;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.widget.followview.FollowSourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

public class FeedLogUtils {
    /**
     * Grows by one per admitted collectLaunchPage call, up to five entries, and is not cleared in
     * this class, so the launch report can fire only once per process.
     */
    private static List<String> launchPages = new ArrayList<>();
    /**
     * Largest zero-based card position seen so far; it starts at 0, is raised by
     * logPancakeBackFill and is overwritten directly by setFarthestPosition.
     */
    private static int farthestPosition = 0;

    /**
     * Sends a TaskEvent with status download_suc; every other field comes from sendShareLog.
     */
    public static void logDownloadSuccess(String requestId, DownloadLogInfo downloadLogInfo) {
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setStatus("download_suc");
        sendShareLog(taskEvent, requestId, downloadLogInfo);
    }

    /**
     * The error text is added under error_message first, then sendShareLog merges the shared share
     * fields into the same event.
     */
    public static void logDownloadFail(String requestId, DownloadLogInfo downloadLogInfo, String errorMessage) {
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setStatus("download_fail");
        Map<String, String> map = new HashMap<>();
        map.put("error_message", errorMessage);
        taskEvent.addArgs(map);
        sendShareLog(taskEvent, requestId, downloadLogInfo);
    }

    /**
     * Cancel variant with status download_cancel and no extra arguments.
     */
    public static void logDownloadCancel(String requestId, DownloadLogInfo downloadLogInfo) {
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setStatus("download_cancel");
        sendShareLog(taskEvent, requestId, downloadLogInfo);
    }


    /**
     * Fills in what the three download logs share. These are the request id, type share, the fixed
     * cate video and class bottom, and the video and avatar fields of the DownloadLogInfo. is_duet
     * is written as "1" or "0" via boolToInt. downloadLogInfo is read without a null check, so
     * callers must pass one.
     */
    private static void sendShareLog(TaskEvent taskEvent, String requestId, DownloadLogInfo downloadLogInfo) {
        taskEvent.setRequestId(requestId);
        taskEvent.setType("share");
        Map<String, String> map = new HashMap<>();
        map.put("cate", "video");
        map.put("class", "bottom");
        map.put("video_id", downloadLogInfo.getVideoId());
        map.put("video_title", downloadLogInfo.getVideoTitle());
        map.put("avatar_id", downloadLogInfo.getAvatarId());
        map.put("avatar_title", downloadLogInfo.getAvatarTitle());
        map.put("is_duet", boolToInt(downloadLogInfo.isDueted()) + "");
        taskEvent.addArgs(map);
        sendEvent(taskEvent);
    }

    /**
     * Sends directly through reportTask instead of sendPageLog, under action dislike and module
     * pop. The reportType argument is written under request_id, while card_type comes from the
     * entity. Duet fields are added only when video detail exists, and avatar_id only when user
     * detail exists.
     */
    public static void logDislike(String reportType, EntityWrapper entity) {
        ClickEvent pageViewEvent = new ClickEvent();
        pageViewEvent.setActionAndRecord("dislike");
        pageViewEvent.setModuleAndRecord("pop");
        pageViewEvent.addArg("card_type", entity.getReportType());
        pageViewEvent.addArg("video_id", entity.getBaseDetail().id);
        pageViewEvent.addArg("video_title", entity.getBaseDetail().title);
        if (entity.getVideoDetail() != null) {
            pageViewEvent.addArg("is_duet", boolToInt(entity.getVideoDetail().isDueted) + "");
            pageViewEvent.addArg("source_vid", entity.getVideoDetail().duetVid);
        }
        pageViewEvent.addArg("request_id", reportType);
        // The addition runs before the string concatenation, so a zero-based position 2 is sent as
        // "3", not "21".
        pageViewEvent.addArg("feed_pos", entity.getPosition() + 1 + "");
        pageViewEvent.addArg("video_strgy", entity.getBaseDetail().strategy);
        pageViewEvent.addArg("video_feature", entity.getBaseDetail().feature);
        if (entity.getUserDetail() != null) {
            pageViewEvent.addArg("avatar_id", entity.getUserDetail().uid + "");
        }
        AnalyticsReporter.reportTask(pageViewEvent);
    }

    /**
     * Same fields as logDislike under action long and module content, but without avatar_id.
     */
    public static void logLongPress(String reportType, EntityWrapper entity) {
        ClickEvent pageViewEvent = new ClickEvent();
        pageViewEvent.setActionAndRecord("long");
        pageViewEvent.setModuleAndRecord("content");
        pageViewEvent.addArg("card_type", entity.getReportType());
        pageViewEvent.addArg("video_id", entity.getBaseDetail().id);
        pageViewEvent.addArg("video_title", entity.getBaseDetail().title);
        if (entity.getVideoDetail() != null) {
            pageViewEvent.addArg("is_duet", boolToInt(entity.getVideoDetail().isDueted) + "");
            pageViewEvent.addArg("source_vid", entity.getVideoDetail().duetVid);
        }
        pageViewEvent.addArg("request_id", reportType);
        pageViewEvent.addArg("feed_pos", entity.getPosition() + 1 + "");
        pageViewEvent.addArg("video_strgy", entity.getBaseDetail().strategy);
        pageViewEvent.addArg("video_feature", entity.getBaseDetail().feature);
        AnalyticsReporter.reportTask(pageViewEvent);
    }


    /**
     * Only UGC_FEED and FOLLOW_FEED cards are logged, and other template types send nothing. The
     * exposure goes out before the logged flag is set, so the first exposure reports is_show "0"
     * and later ones "1". The first exposure also sends one click-style card log with
     * is_click_show "1". Setting logged afterwards stops later exposures of the same wrapper from
     * repeating it.
     */
    public static void logFeedExposure(EntityWrapper entityWrapper) {
        if (entityWrapper.getTemplateType().equals("UGC_FEED")) {
            logContentExposure(entityWrapper);
            if (!entityWrapper.getExposureInfo().logged) {
                logContentClick(entityWrapper, true);
                entityWrapper.getExposureInfo().logged = true;
            }
        } else if (entityWrapper.getTemplateType().equals("FOLLOW_FEED")) {
            logFollowExposure(entityWrapper);
            if (!entityWrapper.getExposureInfo().logged) {
                logFollowClick(entityWrapper, true);
                entityWrapper.getExposureInfo().logged = true;
            }
        }
    }


    /**
     * The action is picture or video, from getVideoTypeName. request_id is rebuilt from the
     * wrapper's timestamp by UtdidHelper. recoid comes from the custom info, which is read without
     * a null check.
     */
    private static void logContentExposure(EntityWrapper entity) {
        Map<String, String> map = new HashMap<>();
        map.put("card_type", entity.getReportType());
        map.put("video_id", entity.getBaseDetail().id);
        if (entity.getVideoDetail() != null) {
            map.put("is_duet", boolToInt(entity.getVideoDetail().isDueted) + "");
            map.put("source_vid", entity.getVideoDetail().duetVid);
        }
        map.put("video_title", entity.getBaseDetail().title);
        map.put("recoid", entity.getCustomInfo().getRecoid());
        map.put("request_id", UtdidHelper.buildRequestId(entity.getTimestamp()));
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        map.put("video_strgy", entity.getBaseDetail().strategy);
        map.put("reco_extra", entity.getBaseDetail().recoExtra);
        map.put("video_feature", entity.getBaseDetail().feature);
        map.put("is_show", entity.getExposureInfo().logged ? "1" : "0");
        if (entity.getUserDetail() != null) {
            map.put("avatar_id", entity.getUserDetail().uid + "");
        }
        if (entity.getBaseDetail() != null) {
            map.put("upload_time", entity.getBaseDetail().getCreateTime());
        }
        sendPageLog(getVideoTypeName(entity), "content", map);
    }

    /**
     * Sent under action activeshare with the video, duet and position fields. source_avt and
     * avatar_id both carry the uploader's uid.
     */
    public static void logActiveShare(EntityWrapper entity) {
        Map<String, String> map = new HashMap<>();
        map.put("card_type", entity.getReportType());
        map.put("video_id", entity.getBaseDetail().id);
        if (entity.getVideoDetail() != null) {
            map.put("is_duet", boolToInt(entity.getVideoDetail().isDueted) + "");
            map.put("source_vid", entity.getVideoDetail().duetVid);
        }
        map.put("source_avt", entity.getUserDetail().uid + "");

        map.put("video_title", entity.getBaseDetail().title);
        map.put("request_id", UtdidHelper.buildRequestId(entity.getTimestamp()));
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        if (entity.getUserDetail() != null) {
            map.put("avatar_id", entity.getUserDetail().uid + "");
        }
        sendPageLog("activeshare", "content", map);
    }

    /**
     * A delete tap on a produce item on the home page, with no arguments.
     */
    public static void logDeleteProduce() {
        ClickEvent pageViewEvent = new ClickEvent();
        pageViewEvent.setActionAndRecord("delete");
        pageViewEvent.setModuleAndRecord("produce");
        pageViewEvent.setPage("home");
        AnalyticsReporter.reportTask(pageViewEvent);
    }

    /**
     * A retry tap on a produce item on the home page, with no arguments.
     */
    public static void logRetryProduce() {
        ClickEvent pageViewEvent = new ClickEvent();
        pageViewEvent.setActionAndRecord("retry");
        pageViewEvent.setModuleAndRecord("produce");
        pageViewEvent.setPage("home");
        AnalyticsReporter.reportTask(pageViewEvent);
    }

    /**
     * Exposure log for a follow-feed card. It adds the uploader's name, avatar_strgy from the
     * index detail and, when it is non-empty, the recommend reason as avatar_feature. User and
     * index detail are read without null checks.
     */
    public static void logFollowExposure(EntityWrapper entity) {
        Map<String, String> map = new HashMap<>();
        map.put("card_type", entity.getReportType());
        map.put("video_id", entity.getBaseDetail().id);
        map.put("video_title", entity.getBaseDetail().title);
        map.put("avatar_id", entity.getUserDetail().uid + "");
        map.put("avatar_title", entity.getUserDetail().username);
        map.put("avatar_strgy", entity.getIndexDetail().getSource());
        if (entity.getVideoDetail() != null) {
            map.put("is_duet", boolToInt(entity.getVideoDetail().isDueted) + "");
            map.put("source_vid", entity.getVideoDetail().duetVid);
        }
        if (!TextUtils.isEmpty(entity.getEntity().recommendReason)) {
            map.put("avatar_feature", entity.getEntity().recommendReason);
        }
        map.put("request_id", UtdidHelper.buildRequestId(entity.getTimestamp()));
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        map.put("is_show", entity.getExposureInfo().logged ? "1" : "0");
        // is_own is "1" only when the user manager holds a mage id and its integer value equals
        // the uploader's uid, and "0" when there is no id.
        map.put("is_own", ServiceRegistry.getUserManager().getMageId() != null && entity.getUserDetail().uid == Integer.valueOf(ServiceRegistry.getUserManager().getMageId()) ? "1" : "0");
        sendPageLog(getVideoTypeName(entity), "content", map);
    }

    /**
     * An avatar tap with the uploader's id and name, the rebuilt request id and the one-based feed
     * position.
     */
    public static void logAvatarClick(EntityWrapper entity) {
        Map<String, String> map = new HashMap<>();
        map.put("avatar_id", entity.getUserDetail().uid + "");
        map.put("avatar_title", entity.getUserDetail().username);
        map.put("request_id", UtdidHelper.buildRequestId(entity.getTimestamp()));
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        sendPageLog("avatar", "content", map);
    }

    /**
     * The action follows the follow state at the time of the call: a user already followed logs
     * unsub, otherwise sub. Calling it after the state has been toggled therefore logs the
     * opposite action.
     */
    public static void logFollowButtonClick(EntityWrapper entity) {
        Map<String, String> map = new HashMap<>();
        map.put("avatar_id", entity.getUserDetail().uid + "");
        map.put("avatar_title", entity.getUserDetail().username);
        map.put("request_id", UtdidHelper.buildRequestId(entity.getTimestamp()));
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        map.put("sub_source", "Suggested");
        sendPageLog(entity.getUserDetail().followed ? "unsub" : "sub", "content", map);
    }

    public static void logExitClick() {
        sendPageLog("exit", "content", new HashMap<String, String>());
    }

    /**
     * Called only from collectLaunchPage. It posts the deferred launch init first. It then adds a
     * closing event to the main_page_init and perfor_launch tracks and finishes each one before
     * reportPerformance("launch") is called.
     */
    private static void reportLaunchPerformance() {
        LaunchManager.getInstance().postDeferredInit();
        PerformanceManager.INSTANCE.addEvent("main_page_init", "main_pic", null);
        PerformanceManager.INSTANCE.finishTrack("main_page_init");
        PerformanceManager.INSTANCE.addEvent("perfor_launch", "main_time", null);
        PerformanceManager.INSTANCE.finishTrack("perfor_launch");
        PerformanceManager.INSTANCE.reportPerformance("launch");
    }

    /**
     * Generic click log with an empty argument map for any action and module pair.
     */
    public static void logEvent(String page, String module) {
        sendPageLog(page, module, new HashMap<String, String>());
    }

    /**
     * Click log under action record and module pop; logHomeRecordPop sends the same two fields as
     * a show event on the home page instead.
     */
    public static void logRecordPop(String shootType, String shootId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("shoot_type", shootType);
        map.put("shoot_id", shootId);
        sendPageLog("record", "pop", map);
    }

    public static void logHomeRecordPop(String shootType, String shootId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("shoot_type", shootType);
        map.put("shoot_id", shootId);
        sendCardLog("home", "record", "pop", map);
    }


    /**
     * Click log under action tab and module top, with the source tab, the target tab and a
     * free-form action_detail.
     */
    public static void logTabSwitch(String fromTab, String toTab, String detail) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("from_tab", fromTab);
        map.put("to_tab", toTab);
        map.put("action_detail", detail);
        sendPageLog("tab", "top", map);
    }

    /**
     * Click log under action discover and module content, with no arguments.
     */
    public static void logDiscoverEnter() {
        sendPageLog("discover", "content", new HashMap<String, String>());
    }

    /**
     * is_suggest is added only when true, so a missing key stands for false. The recommend reason
     * is written even when empty.
     */
    public static void logAvatarExposure(EntityWrapper entity, boolean is_suggest) {
        Map<String, String> map = new HashMap<>();
        map.put("avatar_id", entity.getUserDetail().uid + "");
        map.put("avatar_title", entity.getUserDetail().username);
        map.put("avatar_strgy", entity.getIndexDetail().getSource());
        map.put("avatar_feature", entity.getEntity().recommendReason);
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        if (is_suggest) {
            map.put("is_suggest", "1");
        }
        sendPageLog("avatar", "content", map);
    }


    /**
     * Like logAvatarExposure but under action sub. sub_source is taken from the source name
     * FollowSourceHelper currently holds.
     */
    public static void logSubExposure(EntityWrapper entity, boolean is_suggest) {
        Map<String, String> map = new HashMap<>();
        map.put("avatar_id", entity.getUserDetail().uid + "");
        map.put("avatar_title", entity.getUserDetail().username);
        map.put("avatar_strgy", entity.getIndexDetail().getSource());
        map.put("avatar_feature", entity.getEntity().recommendReason);
        map.put("sub_source", FollowSourceHelper.getSourceInfo().name);
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        if (is_suggest) {
            map.put("is_suggest", "1");
        }
        sendPageLog("sub", "content", map);
    }

    /**
     * Avatar log with only the uploader's id and name and the one-based position, and no request
     * id or strategy.
     */
    public static void logAvatarShow(EntityWrapper entity) {
        Map<String, String> map = new HashMap<>();
        map.put("avatar_id", entity.getUserDetail().uid + "");
        map.put("avatar_title", entity.getUserDetail().username);
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        sendPageLog("avatar", "content", map);
    }

    /**
     * Subscribe log whose sub_source is fixed to LIKE.
     */
    public static void logLikeSubscribe(EntityWrapper entity) {
        Map<String, String> map = new HashMap<>();
        map.put("avatar_id", entity.getUserDetail().uid + "");
        map.put("avatar_title", entity.getUserDetail().username);
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        map.put("sub_source", "LIKE");
        sendPageLog("sub", "content", map);
    }

    /**
     * The three theme logs send the theme id and title from the topic scene detail and differ only
     * in action: more, theme and title.
     */
    public static void logMoreThemeClick(EntityWrapper wrapper) {
        Map<String, String> map = new HashMap<>();
        map.put("theme_id", wrapper.getTopicSceneDetail().id);
        map.put("theme_title", wrapper.getTopicSceneDetail().title);
        sendPageLog("more", "content", map);
    }

    public static void logThemeClick(EntityWrapper wrapper) {
        Map<String, String> map = new HashMap<>();
        map.put("theme_id", wrapper.getTopicSceneDetail().id);
        map.put("theme_title", wrapper.getTopicSceneDetail().title);
        sendPageLog("theme", "content", map);
    }

    public static void logThemeTitleClick(EntityWrapper wrapper) {
        Map<String, String> map = new HashMap<>();
        map.put("theme_id", wrapper.getTopicSceneDetail().id);
        map.put("theme_title", wrapper.getTopicSceneDetail().title);
        sendPageLog("title", "content", map);
    }

    /**
     * Theme card exposure. The theme fields, including topicType as a string, are added only when
     * topic detail exists, while user detail is read unconditionally.
     */
    public static void logThemeCardExposure(EntityWrapper entity) {
        Map<String, String> map = new HashMap<>();
        map.put("card_type", entity.getReportType());
        map.put("video_id", entity.getBaseDetail().id);
        map.put("video_title", entity.getBaseDetail().title);
        map.put("avatar_id", entity.getUserDetail().uid + "");
        map.put("avatar_title", entity.getUserDetail().username);
        if (entity.getVideoDetail() != null) {
            map.put("is_duet", boolToInt(entity.getVideoDetail().isDueted) + "");
            map.put("source_vid", entity.getVideoDetail().duetVid);
        }
        if (entity.getTopicSceneDetail() != null) {
            map.put("theme_id", entity.getTopicSceneDetail().id);
            map.put("theme_title", entity.getTopicSceneDetail().title);
            map.put("theme_type", entity.getTopicSceneDetail().topicType + "");
        }
        map.put("request_id", UtdidHelper.buildRequestId(entity.getTimestamp()));
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        sendPageLog(getVideoTypeName(entity), "content", map);
    }

    /**
     * Banner exposure as a click log under action banner and module top, with no arguments.
     */
    public static void logBannerExposure() {
        sendPageLog("banner", "top", new HashMap<String, String>());
    }

    /**
     * Click counterpart of logFeedExposure. It routes by template type in the same way but sends
     * is_click_show "0", so real taps can be told apart from the click sent on first exposure.
     */
    public static void logFeedClick(EntityWrapper entityWrapper) {
        if (entityWrapper.getTemplateType().equals("UGC_FEED")) {
            logContentClick(entityWrapper, false);
        } else if (entityWrapper.getTemplateType().equals("FOLLOW_FEED")) {
            logFollowClick(entityWrapper, false);
        }
    }

    /**
     * Sent as a show event on the home page. is_aut reflects the musician flag in the uploader's
     * vipExtend. Avatar fields are added only when user detail exists.
     */
    private static void logContentClick(EntityWrapper entity, boolean is_click_show) {
        Map<String, String> map = new HashMap<>();
        map.put("card_type", entity.getReportType());
        map.put("video_id", entity.getBaseDetail().id);
        map.put("video_title", entity.getBaseDetail().title);
        map.put("request_id", UtdidHelper.buildRequestId(entity.getTimestamp()));
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        if (entity.getVideoDetail() != null) {
            map.put("is_duet", boolToInt(entity.getVideoDetail().isDueted) + "");
            map.put("source_vid", entity.getVideoDetail().duetVid);
        }
        map.put("recoid", entity.getCustomInfo().getRecoid());
        map.put("is_click_show", is_click_show ? "1" : "0");
        map.put("reco_extra", entity.getBaseDetail().recoExtra);
        map.put("video_strgy", entity.getBaseDetail().strategy);
        if (entity.getUserDetail() != null) {
            map.put("is_aut", UserBadges.hasMusicianFlag(entity.getUserDetail().vipExtend) ? "1" : "0");
            map.put("avatar_id", entity.getUserDetail().uid + "");
        }
        sendCardLog("home", getVideoTypeName(entity), "content", map);
    }


    /**
     * Unlike the UGC variant, it passes an empty tab, so sendCardLog leaves the event's page
     * unset. Its is_aut uses the verified flag rather than the musician flag.
     */
    public static void logFollowClick(EntityWrapper entity, boolean is_click_show) {
        Map<String, String> map = new HashMap<>();
        map.put("card_type", entity.getReportType());
        map.put("video_id", entity.getBaseDetail().id);
        map.put("video_title", entity.getBaseDetail().title);
        map.put("request_id", UtdidHelper.buildRequestId(entity.getTimestamp()));
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        if (entity.getVideoDetail() != null) {
            map.put("is_duet", boolToInt(entity.getVideoDetail().isDueted) + "");
            map.put("source_vid", entity.getVideoDetail().duetVid);
        }
        if (!TextUtils.isEmpty(entity.getEntity().recommendReason)) {
            map.put("avatar_feature", entity.getEntity().recommendReason);
        }
        map.put("is_click_show", is_click_show ? "1" : "0");
        map.put("recoid", entity.getCustomInfo().getRecoid());
        if (entity.getUserDetail() != null) {
            map.put("is_own", ServiceRegistry.getUserManager().getMageId() != null && entity.getUserDetail().uid == Integer.valueOf(ServiceRegistry.getUserManager().getMageId()) ? "1" : "0");

            map.put("avatar_id", entity.getUserDetail().uid + "");
            map.put("avatar_title", entity.getUserDetail().username);
            map.put("is_aut", UserBadges.hasVerifiedFlag(entity.getUserDetail().vipExtend) ? "1" : "0");
        }
        sendCardLog("", getVideoTypeName(entity), "content", map);
    }

    /**
     * Show event under action card for a recommended avatar, with its strategy and recommend
     * reason.
     */
    public static void logCardAvatarExposure(EntityWrapper entity) {
        Map<String, String> map = new HashMap<>();
        map.put("card_type", entity.getReportType());
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        map.put("avatar_id", entity.getUserDetail().uid + "");
        map.put("avatar_title", entity.getUserDetail().username);
        map.put("avatar_strgy", entity.getIndexDetail().getSource());
        map.put("avatar_feature", entity.getEntity().recommendReason);
        sendCardLog("", "card", "content", map);
    }

    /**
     * Show event under action card carrying only the request id, card type and position.
     */
    public static void logCardRequestExposure(EntityWrapper entity) {
        Map<String, String> map = new HashMap<>();
        map.put("request_id", UtdidHelper.buildRequestId(entity.getTimestamp()));
        map.put("card_type", entity.getReportType());
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        sendCardLog("", "card", "content", map);
    }

    /**
     * Show event under action avatar with the request id, the position and the uploader's id and
     * name.
     */
    public static void logAvatarCardExposure(EntityWrapper entity) {
        Map<String, String> map = new HashMap<>();
        map.put("request_id", UtdidHelper.buildRequestId(entity.getTimestamp()));
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        map.put("avatar_id", entity.getUserDetail().uid + "");
        map.put("avatar_title", entity.getUserDetail().username);
        sendCardLog("", "avatar", "content", map);
    }

    /**
     * Show event under action card for a theme. The topic detail is read without a null check.
     */
    public static void logThemeCardShow(EntityWrapper entity) {
        Map<String, String> map = new HashMap<>();
        map.put("card_type", entity.getReportType());
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        map.put("theme_id", entity.getTopicSceneDetail().id);
        map.put("theme_title", entity.getTopicSceneDetail().title);
        map.put("theme_type", entity.getTopicSceneDetail().topicType + "");
        sendCardLog("", "card", "content", map);
    }

    /**
     * Show event for a video inside a theme card, carrying the video, duet, uploader and theme
     * fields. The action is picture or video.
     */
    public static void logThemeVideoExposure(EntityWrapper entity) {
        Map<String, String> map = new HashMap<>();
        map.put("card_type", entity.getReportType());
        map.put("video_id", entity.getBaseDetail().id);
        map.put("video_title", entity.getBaseDetail().title);
        map.put("feed_pos", (entity.getPosition() + 1) + "");
        if (entity.getVideoDetail() != null) {
            map.put("is_duet", boolToInt(entity.getVideoDetail().isDueted) + "");
            map.put("source_vid", entity.getVideoDetail().duetVid);
        }
        map.put("avatar_id", entity.getUserDetail().uid + "");
        map.put("avatar_title", entity.getUserDetail().username);
        map.put("theme_id", entity.getTopicSceneDetail().id);
        map.put("theme_title", entity.getTopicSceneDetail().title);
        map.put("theme_type", entity.getTopicSceneDetail().topicType + "");
        sendCardLog("", getVideoTypeName(entity), "content", map);
    }

    /**
     * Page view that carries only the page name, sent through reportPageView.
     */
    public static void logPlainEvent(String event) {
        PageViewEvent pageViewEvent = new PageViewEvent();
        pageViewEvent.setPage(event);
        AnalyticsReporter.reportPageView(pageViewEvent);
    }

    /**
     * Page view for the module, with is_empty set to the caller's string exactly as given.
     */
    public static void logEmptyResult(String module, String isEmpty) {
        Map<String, String> map = new HashMap<>();
        map.put("is_empty", isEmpty);
        sendEventMap(module, map);
    }

    /**
     * Behaves the same as logPlainEvent.
     */
    public static void logPlainEventAlt(String event) {
        PageViewEvent pageViewEvent = new PageViewEvent();
        pageViewEvent.setPage(event);
        AnalyticsReporter.reportPageView(pageViewEvent);
    }

    /**
     * Page view with an empty argument map, sent through report rather than reportPageView.
     */
    public static void logEventNoParams(String event) {
        sendEventMap(event, new HashMap<String, String>());
    }

    // Launch performance is reported once the fourth page has been collected.
    public static void collectLaunchPage(String script) {
        // The first four calls each add an entry, and the fourth triggers the performance and
        // memory reports. A fifth call still passes the <= 4 check and grows the list to 5. After
        // that the check fails, so nothing more is added or reported.
        if (launchPages.size() <= 4) {
            launchPages.add(script);
            if (launchPages.size() == 4) {
                reportLaunchPerformance();
                MemoryReporter.reportMemory("launch", 0);
            }
        }
    }

    /**
     * Uses the AndRecord setters for action and module and sends the ClickEvent through
     * reportTask.
     */
    private static void sendPageLog(String action, String module, Map<String, String> map) {
        ClickEvent pageViewEvent = new ClickEvent();
        pageViewEvent.setActionAndRecord(action);
        pageViewEvent.setModuleAndRecord(module);
        pageViewEvent.addArgs(map);
        AnalyticsReporter.reportTask(pageViewEvent);
    }

    /**
     * Unlike sendPageLog, it uses the plain setAction and setModule and reports through
     * reportDownload. The page is set only when tab is non-empty, so callers pass "" to leave it
     * unset.
     */
    private static void sendCardLog(String tab, String action, String module, Map<String, String> map) {
        ShowEvent pageViewEvent = new ShowEvent();
        pageViewEvent.setAction(action);
        pageViewEvent.setModule(module);
        pageViewEvent.addArgs(map);
        if (!TextUtils.isEmpty(tab)) {
            pageViewEvent.setPage(tab);
        }
        AnalyticsReporter.reportDownload(pageViewEvent);
    }

    /**
     * The event name becomes the page of a PageViewEvent, which is sent through report.
     */
    private static void sendEventMap(String event, Map<String, String> map) {
        PageViewEvent pageViewEvent = new PageViewEvent();
        pageViewEvent.setPage(event);
        pageViewEvent.addArgs(map);
        AnalyticsReporter.report(pageViewEvent);
    }

    /**
     * All TaskEvents, from the download logs and the back-fill log, go out through reportEvent.
     */
    private static void sendEvent(TaskEvent event) {
        AnalyticsReporter.reportEvent(event);
    }

    private static int boolToInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Maps videoType 1 to picture. Any other value, or a missing base detail, maps to video. The
     * result serves as the event action.
     */
    private static String getVideoTypeName(EntityWrapper entity) {
        if (entity.getBaseDetail() != null) {
            return entity.getBaseDetail().videoType == 1 ? "picture" : "video";
        }
        return "video";
    }

    /**
     * Overwrites the mark outright, so unlike logPancakeBackFill it can also lower it.
     */
    public static void setFarthestPosition(int position) {
        farthestPosition = position;
    }

    // Logs when a card is filled in well behind the farthest position reached so far.
    public static void logPancakeBackFill(EntityWrapper wrapper) {
        // Logs a fill more than six places behind the mark. With farthestPosition 20, position 13
        // is logged because 19 < 20, while position 14 is not because 20 is not below 20.
        int position = wrapper.getPosition();
        if (position + 6 < farthestPosition) {
            TaskEvent taskEvent = new TaskEvent();
            taskEvent.setType("pancake_back_fill");
            Map<String, String> map = new HashMap<>();
            map.put("recoid", wrapper.getCustomInfo().getRecoid());
            map.put("farthest_pos", farthestPosition + "");
            map.put("fill_pos", position + "");
            taskEvent.addArgs(map);
            sendEvent(taskEvent);
        }
        // Only raises the mark. Positions here are zero-based, unlike the one-based feed_pos of
        // the other logs.
        if (position > farthestPosition) {
            farthestPosition = position;
        }
    }

    /**
     * Video and avatar fields for the download logs. It is built through the Lombok builder and
     * read through the generated getters, with the boolean exposed as isDueted().
     */
    @Builder
    @Getter
    public static class DownloadLogInfo {
        String videoId;
        String videoTitle;
        String avatarId;
        String avatarTitle;
        boolean isDueted;
    }
}

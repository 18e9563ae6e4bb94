/*
 * Builds and sends analytics events for the recording, editing, composing and uploading flows, one
 * static method per event. Each method creates a PageViewEvent, ProduceEvent, ClickEvent,
 * TaskEvent or CrashEvent and sets its page, module, action and type. It fills the arguments from
 * a Video and the log objects in a ReportLog, then hands the event to AnalyticsReporter.report.
 * Private build* helpers turn one log into a key/value map, or into null when there is nothing to
 * add, and addParams merges that map into the event. The static lastReportTime, in seconds, is
 * shared by markReportTime and the status reporters, which measure the interval since the previous
 * mark and then reset it.
 */
package com.ali.android.record.utils;

import android.text.TextUtils;

import com.ali.android.record.bean.EffectPaster;
import com.ali.android.record.bridge.upload.bean.UgcVideoInfo;
import com.ali.android.record.nier.model.Effect;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.Volume;
import com.ali.android.record.nier.model.log.CoverLog;
import com.ali.android.record.nier.model.log.CropLog;
import com.ali.android.record.nier.model.log.FilterLog;
import com.ali.android.record.nier.model.log.MagicLog;
import com.ali.android.record.nier.model.log.MakeupLog;
import com.ali.android.record.nier.model.log.MusicLog;
import com.ali.android.record.nier.model.log.RecordLog;
import com.ali.android.record.nier.model.log.ReportLog;
import com.garbeto.media.nier.report.MediaTrackInfo;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsManager;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.CrashEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.analytics.event.ProduceEvent;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.analytics.manager.PerformanceManager;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.basefragment.model.detail.MusicInfo;
import com.calbenor.base.util.AcReportUtils;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.Md5Util;
import com.calbenor.base.util.StringUtils;
import com.calbenor.base.util.TimeUtils;
import com.calbenor.base.util.network.AesCipher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 录制中的打点事件.
 */
public class RecordAnalytics {
    /**
     * Epoch seconds of the last mark, set by markReportTime, reportStatusBegin,
     * reportLocalCropStatus and reportStatusEvent. Each of the last three subtracts it from the
     * current time to get t1 or t2. While it still holds 0, that interval equals the full current
     * epoch seconds.
     */
    private static long lastReportTime = 0L;


    /**
     * Reports the shoot page, whose name comes from the video's resource type, with the shoot id
     * and type added. The event sent is whatever onPageShow() returns, as in the other page-start
     * reporters.
     */
    public static void reportShootEvent(Video video, String shootId, String shootType) {
        PageViewEvent event = createRecEvent(getRecTypeName(video.getResType()), video);
        event.addArg("shoot_id", shootId);
        event.addArg("shoot_type", shootType);
        AnalyticsReporter.report(event.onPageShow());
    }

    /**
     * Copies the global "page" property of AnalyticsManager into "enter_page". This changes shared
     * state only; no event is sent.
     */
    public static void reportEnterPage() {
        String pageName = AnalyticsManager.getInstance().getProperty("page");
        AnalyticsManager.getInstance().putProperty("enter_page", pageName);
    }

    /**
     * Same page event as reportShootEvent, without the shoot arguments, and sent without
     * onPageShow().
     */
    public static void reportRecordPage(Video video) {
        AnalyticsReporter.report(createRecEvent(getRecTypeName(video.getResType()), video));
    }

    /**
     * Sends the page event returned by onPageShow(). logRecTypeEvent below builds the same event
     * but reports it as built.
     */
    public static void reportRecTypeEvent(String recSubMoudle, String recType) {
        PageViewEvent event = new PageViewEvent();
        event.setPage(recSubMoudle);
        event.addArg("rec_type", recType);
        AnalyticsReporter.report(event.onPageShow());
    }

    public static void logRecTypeEvent(String recSubMoudle, String recType) {
        PageViewEvent event = new PageViewEvent();
        event.setPage(recSubMoudle);
        event.addArg("rec_type", recType);
        AnalyticsReporter.report(event);
    }

    /**
     * Sends the preview page through the reporter's reportPageView shortcut.
     * reportRecPicPreviewDetail sends an explicitly built PageViewEvent for the same page name.
     */
    public static void reportRecPicPreview() {
        AnalyticsReporter.reportPageView("rec_pic_preview");
    }

    public static void reportRecPicPreviewDetail() {
        PageViewEvent pageViewEvent = new PageViewEvent();
        pageViewEvent.setPage("rec_pic_preview");
        AnalyticsReporter.report(pageViewEvent);
    }

    /**
     * Start and End reporters come in pairs that share a page name. Start sends the result of
     * onPageShow(), End sends the plain event, and both carry rec_type from the video's resource
     * type.
     */
    public static void reportEditStart(Video video) {
        AnalyticsReporter.report(createRecEvent("rec_edit", video).onPageShow());
    }

    public static void reportEditEnd(Video video) {
        AnalyticsReporter.report(createRecEvent("rec_edit", video));
    }

    public static void reportEmotionEditStart(Video video) {
        AnalyticsReporter.report(createRecEvent("rec_edit_emotion", video).onPageShow());
    }

    public static void reportEmotionEditEnd(Video video) {
        AnalyticsReporter.report(createRecEvent("rec_edit_emotion", video));
    }

    public static void reportEffectEditStart(Video video) {
        AnalyticsReporter.report(createRecEvent("rec_edit_effect", video).onPageShow());
    }

    public static void reportEffectEditEnd(Video video) {
        AnalyticsReporter.report(createRecEvent("rec_edit_effect", video));
    }

    public static void reportEmotionLibStart(Video video) {
        AnalyticsReporter.report(createRecEvent("rec_emotion_lib", video).onPageShow());
    }

    public static void reportEmotionLibEnd(Video video) {
        AnalyticsReporter.report(createRecEvent("rec_emotion_lib", video));
    }

    /**
     * Takes the raw resource type instead of a Video, so callers without a Video object can still
     * report the cut page.
     */
    public static void reportCutStart(int resType) {
        AnalyticsReporter.report(createRecEventWithType("rec_edit_cut", resType).onPageShow());
    }

    public static void reportCutEnd(int resType) {
        AnalyticsReporter.report(createRecEventWithType("rec_edit_cut", resType));
    }

    public static void reportCoverEditStart(Video video) {
        AnalyticsReporter.report(createRecEvent("rec_edit_cover", video).onPageShow());
    }

    public static void reportCoverEditEnd(Video video) {
        AnalyticsReporter.report(createRecEvent("rec_edit_cover", video));
    }

    public static void reportMusicStart(int resType) {
        AnalyticsReporter.report(createRecEventWithType("rec_music", resType).onPageShow());
    }

    public static void reportMusicEnd(int resType) {
        AnalyticsReporter.report(createRecEventWithType("rec_music", resType));
    }

    public static void reportLocalMusicStart(int resType) {
        AnalyticsReporter.report(createRecEventWithType("rec_music_local", resType).onPageShow());
    }

    public static void reportUsedMusicStart(int resType) {
        AnalyticsReporter.report(createRecEventWithType("rec_music_used", resType).onPageShow());
    }

    public static void reportUsedMusicEnd(int resType) {
        AnalyticsReporter.report(createRecEventWithType("rec_music_used", resType));
    }

    public static void reportLocalMusicEnd(int resType) {
        AnalyticsReporter.report(createRecEventWithType("rec_music_local", resType));
    }

    /**
     * type must be non-null and is lower-cased before the prefix is added, e.g. "Hot" gives the
     * page "rec_music_hot".
     */
    public static void reportMusicTypeStart(String type, int resType) {
        AnalyticsReporter.report(createRecEventWithType("rec_music_" + type.toLowerCase(), resType).onPageShow());
    }

    public static void reportMusicTypeEnd(String type, int resType) {
        AnalyticsReporter.report(createRecEventWithType("rec_music_" + type.toLowerCase(), resType));
    }

    public static void reportPicFormatStart(int resType) {
        AnalyticsReporter.report(createRecEventWithType("rec_pic_format", resType).onPageShow());
    }

    public static void reportPicFormatEnd(int resType) {
        AnalyticsReporter.report(createRecEventWithType("rec_pic_format", resType));
    }

    /**
     * The event action is the camera value from recordLog, and the action argument goes into arg1.
     * recordLog must be non-null.
     */
    public static void reportCameraRecord(String action, Video video, RecordLog recordLog) {
        ProduceEvent pvEvent = new ProduceEvent();
        pvEvent.setModule("camera");
        pvEvent.setAction(recordLog.getCamera());
        pvEvent.addArg("arg1", action);
        addSourceParams(pvEvent, video);
        AnalyticsReporter.report(pvEvent);
    }

    /**
     * Reports a login click from a dialog with action_detail fixed to "guest".
     */
    public static void reportLoginDialog() {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setAction("login");
        clickEvent.setModule("dialog");
        clickEvent.addArg("action_detail", "guest");
        AnalyticsReporter.report(clickEvent);
    }

    public static void reportLightEvent(String action, Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("light");
        produceEvent.setAction(action);
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * isRed is written as "1" or "0", and tabName goes into the event type.
     */
    public static void reportTabHome(String action, String tabName, boolean isRed) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("tab_home");
        produceEvent.setAction(action);
        produceEvent.setType(tabName);
        produceEvent.addArg("is_red_point", isRed ? "1" : "0");
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * The same position is written to both arg1 and pos, and arg2 is fixed to "button".
     */
    public static void reportFairSelect(int position, Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("fair");
        produceEvent.setAction("select");
        produceEvent.addArg("arg1", String.valueOf(position));
        produceEvent.addArg("arg2", "button");
        produceEvent.addArg("pos", String.valueOf(position));
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * The makeup name and position come from makeupLog, which must be non-null.
     */
    public static void reportMakeupSelect(Video video, MakeupLog makeupLog) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("makeup");
        produceEvent.setAction("select");
        produceEvent.addArg("arg1", makeupLog.getName());
        produceEvent.addArg("arg2", "button");
        produceEvent.addArg("pos", makeupLog.getPos());
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * video must be non-null because getSpeedLabel calls video.getRecord() without a null check.
     */
    public static void reportSpeedEvent(String action, Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("speed");
        produceEvent.setAction(action);
        produceEvent.addArg("arg1", getSpeedLabel(video));
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * The page comes from getRecTypeName(video.getResType()), so video must be non-null even
     * though getVideoResLabel also accepts null.
     */
    public static void reportRedPointEvent(String action, Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("red_point");
        produceEvent.setPage(getRecTypeName(video.getResType()));
        produceEvent.setAction(action);
        produceEvent.setType(getVideoResLabel(video));
        AnalyticsReporter.report(produceEvent);
    }

    public static void reportTimeEvent(String action, Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("time");
        produceEvent.setAction(action);
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * arg1 and pos come from the filter log, and the caller supplies arg2 directly. log must be
     * non-null.
     */
    public static void reportFilterEvent(String action, String arg2, Video video, FilterLog log) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("filter");
        produceEvent.setAction(action);
        addSourceParams(produceEvent, video);
        produceEvent.addArg("arg1", log.getName());
        produceEvent.addArg("arg2", arg2);
        produceEvent.addArg("pos", log.getPos());
        AnalyticsReporter.report(produceEvent);
    }

    public static void reportFairEvent(String action, Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("fair");
        produceEvent.setAction(action);
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * The type set here is overwritten with the same label by addSourceParams when video is
     * non-null.
     */
    public static void reportMusicEvent(String action, Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("music");
        produceEvent.setType(getVideoResLabel(video));
        produceEvent.setAction(action);
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * reportLog must be non-null. The magic-log arguments are added only when a magic log is
     * present.
     */
    public static void reportFaceuEvent(String action, Video video, ReportLog reportLog) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("faceu");
        produceEvent.setAction(action);
        // Only the "open" action carries is_red_point, read from the key-value store flag for
        // "record_magic".
        if ("open".equals(action)) {
            produceEvent.addArg("is_red_point", ServiceRegistry.getKeyValueStore().isShowing("record_magic") ? "1" : "0");
        }
        if (reportLog.getMagicLog() != null) {
            produceEvent.addArg("arg1", reportLog.getMagicLog().getId());
            produceEvent.addArg("arg2", reportLog.getMagicLog().getName());
            produceEvent.addArg("pos", reportLog.getMagicLog().getPos());
            // The magic log's numeric type is mapped to a label by getFaceuTypeName, with unknown
            // values becoming "normal".
            produceEvent.addArg("faceu_type", getFaceuTypeName(reportLog.getMagicLog().getType()));
        }
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * Unlike reportTapEvent, this adds only the record info map (tap, camera, camera_default,
     * length) and no source params, so the event type stays "snapshot".
     */
    public static void reportSnapshotTap(String action, Video video, ReportLog reportLog) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("tap");
        produceEvent.setType("snapshot");
        produceEvent.setAction(action);
        produceEvent.addArgs(buildRecordInfoParams(video, reportLog.getRecordLog()));
        AnalyticsReporter.report(produceEvent);

    }

    //通用的事件打点,里面包含通用的参数如录制参数等
    public static void reportTapEvent(String action, Video video, ReportLog reportLog) {
        // reportLog must be non-null, since getRecordLog and the other getters are called on it
        // directly. Each builder returns null for a missing log and addParams skips null, so a
        // partly filled ReportLog still produces an event.
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("tap");
        produceEvent.setAction(action);
        addSourceParams(produceEvent, video);
        addSpeedParam(produceEvent, video);
        addParams(produceEvent, buildRecordParams(reportLog.getRecordLog()));
        addParams(produceEvent, buildMusicParams(reportLog.getMusicLog()));
        addParams(produceEvent, buildMagicParams(reportLog.getMagicLog()));
        addParams(produceEvent, buildFaceuInfos(reportLog));
        addParams(produceEvent, buildFilterInfos(reportLog));
        addParams(produceEvent, buildFairInfos(reportLog));
        addParams(produceEvent, buildMakeupInfos(reportLog));
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * These open/select events carry only a fixed module, action and type and take no Video.
     */
    public static void reportDuetLibOpen() {
        ProduceEvent event = new ProduceEvent();
        event.setModule("duet_lib");
        event.setAction("open");
        event.setType("video");
        AnalyticsReporter.report(event);
    }

    public static void reportLocalSelect() {
        ProduceEvent event = new ProduceEvent();
        event.setModule("local");
        event.setType("local");
        event.setAction("select");
        AnalyticsReporter.report(event);
    }

    /**
     * The refer page is set only for a non-empty pageName. Otherwise the event keeps whatever
     * refer page PageViewEvent defaults to.
     */
    public static void reportLocalCropStart(String pageName) {
        PageViewEvent event = new PageViewEvent();
        event.setPage("rec_local_crop");
        if (!TextUtils.isEmpty(pageName)) {
            event.setReferPage(pageName);
        }
        AnalyticsReporter.report(event.onPageShow());
    }

    /**
     * Ending counterpart of reportLocalCropStart, reported without onPageShow().
     */
    public static void reportLocalCropEnd() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("rec_local_crop");
        AnalyticsReporter.report(event);
    }

    public static void reportLocalEvent(String action) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("local");
        event.setType("local");
        event.setAction(action);
        AnalyticsReporter.report(event);
    }

    /**
     * musicInfo and its musicBean must be non-null. When video is non-null, addSourceParams
     * replaces the type set from resType, so resType decides the type only when video is null.
     */
    public static void reportMusicSelect(String action, int resType, MusicInfo musicInfo, Video video, String vocal, String start, String end) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("music");
        event.setType(getResTypeLabel(resType));
        event.setAction(action);
        addSourceParams(event, video);
        event.addArg("arg1", musicInfo.musicBean.title);
        event.addArg("arg2", vocal);
        event.addArg("arg3", musicInfo.musicBean.newTabName);
        event.addArg("music_id", musicInfo.musicBean.id);
        event.addArg("pos", String.valueOf(musicInfo.position));
        event.addArg("start", start);
        event.addArg("end", end);
        AnalyticsReporter.report(event);
    }

    /**
     * action_detail is passed through unchanged, and the type is "video" when video is null.
     */
    public static void reportMusicDetail(String action, Video video, String action_detail) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("music");
        event.setType(getVideoResLabel(video));
        event.setAction(action);
        event.addArg("action_detail", action_detail);
        addSourceParams(event, video);
        AnalyticsReporter.report(event);
    }


    public static void reportDuangOpen(Video video) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("duang");
        event.setType(getVideoResLabel(video));
        event.setAction("open");
        addSourceParams(event, video);
        AnalyticsReporter.report(event);
    }

    /**
     * position is turned into a string for pos. The type comes only from addSourceParams, so a
     * null video leaves it unset.
     */
    public static void reportFilterPosition(String action, String filterName, Video video, int position) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("filter");
        addSourceParams(event, video);
        event.setAction(action);
        event.addArg("arg1", filterName);
        event.addArg("pos", String.valueOf(position));
        AnalyticsReporter.report(event);
    }

    /**
     * Maps an effect type index to a name by position in the array: 0 Original, 1 BackInTime, 2
     * Repeat, 3 SlowMotion. Any index outside 0..3, e.g. -1 or 4, gives "unknown".
     */
    private static String getSpecialEffectName(int type) {
        String[] effectTypeArray = {"Original", "BackInTime", "Repeat", "SlowMotion"};
        return (type >= 0 && type < effectTypeArray.length) ? effectTypeArray[type] : "unknown";
    }

    /**
     * emotionType is turned into a label by getEmotionTypeName. The arguments are added before
     * addSourceParams, which may then reset the type to the same label.
     */
    public static void reportEmotionEvent(String action, Video video, String arg1, String arg2, int pos, int emotionType) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("emotion");
        produceEvent.setAction(action);
        produceEvent.addArg("arg1", arg1);
        produceEvent.addArg("arg2", arg2);
        produceEvent.setType(getVideoResLabel(video));
        // A pos of 0 is left out of the event rather than being sent as "0".
        if (pos != 0)
            produceEvent.addArg("pos", String.valueOf(pos));
        produceEvent.addArg("emotion_type", getEmotionTypeName(emotionType));
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * Carries only the type label and no source or duet arguments.
     */
    public static void reportEmotionOpen(Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("emotion");
        produceEvent.setAction("open");
        produceEvent.setType(getVideoResLabel(video));
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * The type set here is set again to the same value by addSourceParams, so a null video still
     * leaves the type "video".
     */
    public static void reportExitEvent(Video video, String action) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("exit");
        produceEvent.setAction(action);
        produceEvent.setType(getVideoResLabel(video));
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * video and video.getVolume() must be non-null. The two levels are appended to an empty
     * string, so a float such as 0.5 is sent as "0.5".
     */
    public static void reportVolumeEvent(String action, Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("volume");
        produceEvent.setType(getVideoResLabel(video));
        produceEvent.setAction(action);
        addSourceParams(produceEvent, video);
        produceEvent.addArg("arg1", "" + video.getVolume().getAudio());
        produceEvent.addArg("arg2", "" + video.getVolume().getMusic());
        AnalyticsReporter.report(produceEvent);
    }


    /**
     * Same shape as reportDuangOpen, with module "three".
     */
    public static void reportThreeOpen(Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("three");
        produceEvent.setType(getVideoResLabel(video));
        produceEvent.setAction("open");
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * Turns the integer resource type into the label used as the event type. 5 and 7 both give
     * "picture", and every value not listed, e.g. 0, 1 or -3, falls to "video".
     */
    private static String getResTypeLabel(int resType) {
        String resTypeLabel;
        switch (resType) {
            case 2:
                resTypeLabel = "local";
                break;
            case 3:
                resTypeLabel = "duet";
                break;
            case 4:
                resTypeLabel = "recreate";
                break;
            case 5:
                resTypeLabel = "picture";
                break;
            case 6:
                resTypeLabel = "snapshot";
                break;
            case 7:
                resTypeLabel = "picture";
                break;
            default:
                resTypeLabel = "video";
                break;
        }
        return resTypeLabel;
    }

    /**
     * Page names for the recording screen. Only 2, 3, 5 and 6 have their own page, and every other
     * type, including 4 and 7, uses "rec_home".
     */
    private static String getRecTypeName(int resType) {
        String videoName;
        switch (resType) {
            case 2:
                videoName = "rec_local";
                break;
            case 3:
                videoName = "rec_home_duet";
                break;
            case 5:
                videoName = "rec_pic";
                break;
            case 6:
                videoName = "rec_edit_snapshot";
                break;
            default:
                videoName = "rec_home";
        }
        return videoName;
    }

    /**
     * Labels for magic (faceu) types 0 to 3. Any other value is reported as "normal", the same as
     * 0.
     */
    private static String getFaceuTypeName(int type) {
        String label;
        switch (type) {
            case 0:
                label = "normal";
                break;
            case 1:
                label = "music";
                break;
            case 2:
                label = "triple";
                break;
            case 3:
                label = "timepaster";
                break;
            default:
                label = "normal";
                break;
        }
        return label;
    }

    /**
     * Null-safe wrapper: a null video is treated as resource type "video" instead of throwing.
     */
    private static String getVideoResLabel(Video video) {
        return video != null ? getResTypeLabel(video.getResType()) : "video";
    }

    /**
     * Reports the cut module opening, with the type taken from the video or "video" when it is
     * null.
     */
    public static void reportCutOpen(Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("cut");
        produceEvent.setType(getVideoResLabel(video));
        produceEvent.setAction("open");
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    public static void reportCoverOpen(Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("cover");
        produceEvent.setAction("open");
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * video must be non-null. Title, path, resource type and scene are always added, while music,
     * sticker count and effect type appear only when present.
     */
    public static void reportRepeatUpload(Video video) {
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setType("upload");
        taskEvent.setType("repeat");
        taskEvent.setAction("repeate_upload");

        taskEvent.addArg("title", video.getTitle());
        taskEvent.addArg("videoPath", video.getVideoPath());
        taskEvent.addArg("resType", String.valueOf(video.getResType()));

        if (video.getMusic() != null) {
            taskEvent.addArg("music", video.getMusic().getId());
        }

        // stickerListSize is left out entirely for an empty or null paster list, not sent as "0".
        if (!CollectionUtils.isEmpty(video.getPasters())) {
            taskEvent.addArg("stickerListSize", String.valueOf(video.getPasters().size()));
        }

        if (video.getEffect() != null) {
            taskEvent.addArg("effectType", String.valueOf(video.getEffect().getType()));
        }

        taskEvent.addArg("scene", String.valueOf(video.getScene()));

        AnalyticsReporter.report(taskEvent);
    }

    /**
     * The video title goes into arg1, so video must be non-null here, although addSourceParams
     * itself tolerates null.
     */
    public static void reportTitleEvent(String action, Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("title");
        produceEvent.setAction(action);
        produceEvent.addArg("arg1", video.getTitle());
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);

    }

    /**
     * video must be non-null. The length and time strings are passed through as given by the
     * caller.
     */
    public static void reportCutEdit(Video video, String action, String preLen, String postLen, String startTime, String endTime) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("cut");
        produceEvent.setType(getResTypeLabel(video.getResType()));
        produceEvent.setAction(action);
        produceEvent.addArg("local_prelen", preLen);
        produceEvent.addArg("local_postlen", postLen);
        produceEvent.addArg("start", startTime);
        produceEvent.addArg("end", endTime);
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * The cover source, name and id go into arg1 to arg3, and pos is sent as a decimal string.
     */
    public static void reportCoverEvent(String action, Video video, String from, String name, String id, int pos) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("cover");
        produceEvent.setAction(action);
        produceEvent.addArg("arg1", from);
        produceEvent.addArg("arg2", name);
        produceEvent.addArg("arg3", id);
        produceEvent.addArg("pos", String.valueOf(pos));
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * tap_tag becomes the "scene" argument as a decimal string, e.g. 3 gives "3".
     * reportHomeReCancel below differs only in its action.
     */
    public static void reportHomeReEdit(int tap_tag) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setPage("home");
        clickEvent.setModule("window");
        clickEvent.setAction("re_edit");
        clickEvent.addArg("scene", tap_tag + "");
        AnalyticsReporter.report(clickEvent);
    }

    /**
     * musicInfos is an already serialised string built by the caller and is sent unchanged.
     */
    public static void reportMusicShow(String musicInfos, int resType) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("music");
        event.setAction("show");
        event.setType(getResTypeLabel(resType));
        event.addArg("music_infos", musicInfos);

        AnalyticsReporter.report(event);
    }

    public static void reportHomeReCancel(int tap_tag) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setPage("home");
        clickEvent.setModule("window");
        clickEvent.setAction("re_cancel");
        clickEvent.addArg("scene", tap_tag + "");
        AnalyticsReporter.report(clickEvent);
    }

    /**
     * Sends a picture event with the caller's action and no further arguments.
     */
    public static void reportPictureEvent(String action) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("picture");
        event.setAction(action);
        event.setType("picture");
        AnalyticsReporter.report(event);
    }

    /**
     * Unlike the other picture events, this also sets the page to "rec_pic" and carries the
     * picture count as given.
     */
    public static void reportPicNumEvent(String action, String num) {
        ProduceEvent event = new ProduceEvent();
        event.setPage("rec_pic");
        event.setModule("picture");
        event.setAction(action);
        event.setType("picture");
        event.addArg("pic_num", num);
        AnalyticsReporter.report(event);
    }

    /**
     * Builds the same fields as reportPictureEvent: module "picture", type "picture" and the given
     * action.
     */
    public static void reportPictureAction(String action) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("picture");
        event.setAction(action);
        event.setType("picture");
        AnalyticsReporter.report(event);
    }

    /**
     * Generic open event for any module name, always typed "video".
     */
    public static void reportModuleOpen(String module) {
        ProduceEvent event = new ProduceEvent();
        event.setModule(module);
        event.setAction("open");
        event.setType("video");
        AnalyticsReporter.report(event);
    }


    /**
     * The type from resType is replaced by the video's label when video is non-null, because
     * addSourceParams runs afterwards.
     */
    public static void reportCategorySelect(Video video, String cat, int pos, int resType) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("category");
        event.setAction("select");
        event.setType(getResTypeLabel(resType));
        addSourceParams(event, video);
        // An empty category is left out. Otherwise it is lower-cased, e.g. "Pop" becomes "pop".
        if (!CollectionUtils.isEmpty(cat)) {
            event.addArg("music_cat", cat.toLowerCase());
        }
        event.addArg("pos", String.valueOf(pos));

        AnalyticsReporter.report(event);
    }

    /**
     * detail is sent as action_detail with no checking.
     */
    public static void reportTabSelect(int resType, String detail) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("tab");
        event.setAction("select");
        event.setType(getResTypeLabel(resType));
        event.addArg("action_detail", detail);

        AnalyticsReporter.report(event);

    }

    /**
     * duangEffectLabel is sent unchanged as effect_infos.
     */
    public static void reportDuangEffect(int resType, String duangEffectLabel, String action) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("duang");
        event.setAction(action);
        event.setType(getResTypeLabel(resType));
        event.addArg("effect_infos", duangEffectLabel);

        AnalyticsReporter.report(event);
    }

    /**
     * Starts the interval that the next status reporter measures. The resolution is whole seconds,
     * from milliseconds divided by 1000.
     */
    public static void markReportTime() {
        lastReportTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Reports recording start together with the full record state: source, duet, speed, the
     * record, music, faceu, filter, fair and makeup logs, and the default flags. reportLog must be
     * non-null.
     */
    public static void reportStatusBegin(Video video, ReportLog reportLog) {
        long logTimeBegin = System.currentTimeMillis() / 1000;
        long t1;
        // Seconds since the last mark, e.g. a mark at 1000 s and a call at 1012 s give t1 = 12.
        t1 = logTimeBegin - lastReportTime;

        // Resetting the mark here makes the next status call measure from this begin, not from the
        // older mark.
        lastReportTime = System.currentTimeMillis() / 1000;

        ProduceEvent event = new ProduceEvent();
        event.setModule("status");
        event.setAction("begin");
        event.addArg("t1", String.valueOf(t1));

        addSourceParams(event, video);
        addDuetParams(event, video);
        addSpeedParam(event, video);
        addParams(event, buildRecordParams(reportLog.getRecordLog()));
        addParams(event, buildMusicParams(reportLog.getMusicLog()));
        addParams(event, buildFaceuInfos(reportLog));
        addParams(event, buildFilterInfos(reportLog));
        addParams(event, buildFairInfos(reportLog));
        addParams(event, buildMakeupInfos(reportLog));
        // The default flags are added only when a record log exists. buildDefaultParams also needs
        // video to be non-null here.
        if (reportLog.getRecordLog() != null)
            addParams(event, buildDefaultParams(video, reportLog.getRecordLog(), video.getEffect(), video.getVolume()));
        AnalyticsReporter.report(event);
    }

    /**
     * Exit report that carries the record state. The emotion signature comes from
     * PasterSignatureUtils, and a null result leaves emotion_infos out.
     */
    public static void reportExitWithLog(String action, Video video, ReportLog reportLog) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("exit");
        event.setAction(action);
        addSourceParams(event, video);
        addSpeedParam(event, video);
        addParams(event, buildRecordParams(reportLog.getRecordLog()));
        addParams(event, buildMusicParams(reportLog.getMusicLog()));
        addParams(event, buildMagicParams(reportLog.getMagicLog()));
        addParams(event, buildFilterInfos(reportLog));
        addParams(event, buildFairInfos(reportLog));
        addParams(event, buildMakeupInfos(reportLog));
        addParams(event, buildEmotionParams(PasterSignatureUtils.buildPasterSignature(video)));
        AnalyticsReporter.report(event);
    }

    /**
     * Reports the start of local-crop processing. The t1 argument is the seconds since the last
     * mark, and this call resets the mark.
     */
    public static void reportLocalCropStatus(String preLen, String postLen, String preSize, String postSize, int rotate) {
        ProduceEvent event = new ProduceEvent();
        event.setPage("rec_local_crop");
        event.setModule("status");
        event.setAction("begin");
        event.setType("local");
        long logTimeBegin = System.currentTimeMillis() / 1000;
        long t1;
        t1 = logTimeBegin - lastReportTime;

        lastReportTime = System.currentTimeMillis() / 1000;
        event.addArg("t1", String.valueOf(t1));

        event.addArg("local_prelen", preLen);
        event.addArg("local_postlen", postLen);
        event.addArg("local_presize", preSize);
        event.addArg("local_postsize", postSize);
        event.addArg("rot_num", String.valueOf(rotate));
        AnalyticsReporter.report(event);
    }

    /**
     * clipNum becomes default_num through string concatenation, e.g. 4 gives "4".
     */
    public static void reportLocalQuickUpload(int clipNum, String preLen) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("local");
        event.setAction("quickupload");
        event.setType("local");
        event.addArg("default_num", "" + clipNum);
        event.addArg("local_prelen", preLen);
        AnalyticsReporter.report(event);
    }

    /**
     * Status report with the fullest set of arguments. video and reportLog must be non-null, and
     * t2 is the seconds since the last mark, which this call then resets.
     */
    public static void reportStatusEvent(String action, Video video, ReportLog reportLog, String musicInfos) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("status");
        produceEvent.setAction(action);
        long logTimeStart = System.currentTimeMillis() / 1000;
        long t2;
        t2 = logTimeStart - lastReportTime;

        lastReportTime = System.currentTimeMillis() / 1000;
        produceEvent.addArg("t2", String.valueOf(t2));

        // The musicInfos parameter is sent under the key "length".
        produceEvent.addArg("cut", reportLog.isCut() ? "1" : "0");
        produceEvent.addArg("title", video.getTitle());
        produceEvent.addArg("length", musicInfos);
        produceEvent.addArg("theme_name", video.getTopic());
        // A non-zero time-effect type takes priority and is converted by EffectEditConverter. Only
        // when it is absent or zero are the filter effect infos used, and if both are missing
        // effect_infos is left out.
        if (video.getEffect() != null && video.getEffect().getType() != 0) {
            produceEvent.addArg("effect_infos", EffectEditConverter.timeEffectTag(EffectEditConverter.toTimeEffectType(video.getEffect().getType())));
        } else {
            if (!CollectionUtils.isEmpty(video.getFilterEffectInfos())) {
                produceEvent.addArg("effect_infos", EffectEditConverter.effectFilterTag(video.getFilterEffectInfos()));
            }
        }

        // The helper order matches reportStatusBegin for the keys they share. addPicParams and
        // addRecordParam add the picture count and is_record on top of those.
        addSourceParams(produceEvent, video);
        addDuetParams(produceEvent, video);
        addSpeedParam(produceEvent, video);
        addRecordParam(produceEvent, video);
        addPicParams(produceEvent, video);
        addParams(produceEvent, buildRecordParams(reportLog.getRecordLog()));
        addParams(produceEvent, buildFilterInfos(reportLog));
        addParams(produceEvent, buildFairInfos(reportLog));
        addParams(produceEvent, buildMakeupInfos(reportLog));
        addParams(produceEvent, buildFaceuInfos(reportLog));
        addParams(produceEvent, buildMusicParams(reportLog.getMusicLog()));
        addParams(produceEvent, buildCropParams(reportLog.getCropLog()));
        addParams(produceEvent, buildEffectParams(video.getEffect()));
        addParams(produceEvent, buildVolumeParams(video.getVolume()));
        addParams(produceEvent, buildEmotionParams(PasterSignatureUtils.buildPasterSignature(video)));
        addParams(produceEvent, buildCoverParams(reportLog.getCoverLog()));
        // The default flags are added only when a record log exists, as in reportStatusBegin.
        if (reportLog.getRecordLog() != null)
            addParams(produceEvent, buildDefaultParams(video, reportLog.getRecordLog(), video.getEffect(), video.getVolume()));
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * Snapshot posting adds is_auto_post from reportLog to the record info map. reportLog must be
     * non-null, while its record log may be null.
     */
    public static void reportSnapshotPost(Video video, ReportLog reportLog) {
        ProduceEvent produceEvent = new ProduceEvent();
        RecordLog recordLog = reportLog.getRecordLog();
        produceEvent.setModule("status");
        produceEvent.setType("snapshot");
        produceEvent.setAction("post");
        produceEvent.addArgs(buildRecordInfoParams(video, recordLog));
        produceEvent.addArg("is_auto_post", reportLog.isAutoPost() ? "1" : "0");
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * Snapshot begin and exit send only the record info map. Unlike reportStatusBegin they do not
     * touch lastReportTime.
     */
    public static void reportSnapshotBegin(Video video, ReportLog reportLog) {
        ProduceEvent produceEvent = new ProduceEvent();
        RecordLog recordLog = reportLog.getRecordLog();
        produceEvent.setModule("status");
        produceEvent.setAction("begin");
        produceEvent.setType("snapshot");
        produceEvent.addArgs(buildRecordInfoParams(video, recordLog));
        AnalyticsReporter.report(produceEvent);
    }

    public static void reportSnapshotExit(String action, Video video, ReportLog reportLog) {
        ProduceEvent produceEvent = new ProduceEvent();
        RecordLog recordLog = reportLog.getRecordLog();
        produceEvent.setModule("exit");
        produceEvent.setType("snapshot");
        produceEvent.setAction(action);
        produceEvent.addArgs(buildRecordInfoParams(video, recordLog));
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * Reports an emotion action with the current paster signature, leaving emotion_infos out when
     * the signature is null.
     */
    public static void reportEmotionWithLog(String action, Video video, ReportLog reportLog) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("emotion");
        produceEvent.setAction(action);
        produceEvent.setType(getResTypeLabel(video.getResType()));
        addParams(produceEvent, buildEmotionParams(PasterSignatureUtils.buildPasterSignature(video)));
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * paster must be non-null. start and end are sent as decimal strings of the given longs, and
     * the sticker type is mapped by getEmotionTypeName.
     */
    public static void reportEmotionAdjust(Video video, EffectPaster paster, long start, long end) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("emotion");
        produceEvent.setAction("adjust");
        produceEvent.setType(getResTypeLabel(video.getResType()));
        produceEvent.addArg("arg1", paster.id);
        produceEvent.addArg("arg2", paster.name);
        produceEvent.addArg("start", String.valueOf(start));
        produceEvent.addArg("end", String.valueOf(end));
        produceEvent.addArg("emotion_type", getEmotionTypeName(paster.sticker_type));
        addSourceParams(produceEvent, video);
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * Carries the same log-derived arguments as reportStatusEvent, except the timing, default
     * flags, record flag, duet and cover arguments.
     */
    public static void reportExitCutEvent(String action, Video video, ReportLog reportLog) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setModule("exit");
        produceEvent.setAction(action);
        produceEvent.addArg("cut", reportLog.isCut() ? "1" : "0");
        produceEvent.addArg("title", video.getTitle());
        produceEvent.addArg("theme_name", video.getTopic());
        addSourceParams(produceEvent, video);
        addSpeedParam(produceEvent, video);
        addPicParams(produceEvent, video);
        addParams(produceEvent, buildRecordParams(reportLog.getRecordLog()));
        addParams(produceEvent, buildFilterInfos(reportLog));
        addParams(produceEvent, buildFairInfos(reportLog));
        addParams(produceEvent, buildMakeupInfos(reportLog));
        addParams(produceEvent, buildFaceuInfos(reportLog));
        addParams(produceEvent, buildMusicParams(reportLog.getMusicLog()));
        addParams(produceEvent, buildCropParams(reportLog.getCropLog()));
        addParams(produceEvent, buildEffectParams(video.getEffect()));
        addParams(produceEvent, buildVolumeParams(video.getVolume()));
        addParams(produceEvent, buildEmotionParams(PasterSignatureUtils.buildPasterSignature(video)));
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * The page is fixed to "rec_home" even though addSourceParams may add duet or recreate source
     * arguments.
     */
    public static void reportHomeLoadCancel(Video video) {
        ProduceEvent produceEvent = new ProduceEvent();
        produceEvent.setPage("rec_home");
        produceEvent.setModule("load");
        produceEvent.setAction("cancel");
        addSourceParams(produceEvent, video);
        // Setting the type after addSourceParams makes the empty string win over the video's
        // resource label.
        produceEvent.setType("");
        AnalyticsReporter.report(produceEvent);
    }

    /**
     * ugcVideoInfo must be non-null. The four device identifiers are read before the event is
     * built and each is passed through AesCipher.encrypt.
     */
    public static void reportUploadSuccess(UgcVideoInfo ugcVideoInfo, String id) {
        ProduceEvent event = new ProduceEvent();

        String deviceId = AppSettings.getDeviceId();
        String IMSI = AndroidUtil.getImsi();
        String bssid = AndroidUtil.getBssid();
        String staMac = AndroidUtil.getMacAddress();

        event.setModule("status");
        event.setAction("suc");
        event.setType(getResTypeLabel(ugcVideoInfo.resType));
        // rec_id is put straight into the event's params map through getParams(), not through
        // addArg like the other keys.
        event.getParams().put("rec_id", id);
        event.addArg("video_id", ugcVideoInfo.videoId);
        // An identifier that CollectionUtils.isEmpty treats as empty is sent as "" instead of
        // being encrypted.
        event.addArg("k1", CollectionUtils.isEmpty(deviceId) ? "" : AesCipher.encrypt(deviceId));
        event.addArg("k2", CollectionUtils.isEmpty(IMSI) ? "" : AesCipher.encrypt(IMSI));
        event.addArg("k3", CollectionUtils.isEmpty(bssid) ? "" : AesCipher.encrypt(bssid));
        event.addArg("k4", CollectionUtils.isEmpty(staMac) ? "" : AesCipher.encrypt(staMac));

        event.addArg("walletType", String.valueOf(ugcVideoInfo.videoType));
        event.addArg("acInfo", AcReportUtils.getAccountInfo());

        event.addArg("video_md5_start", ugcVideoInfo.videoSourceMd5);
        // Computes the MD5 of the file at videoPath when the event is built, so the file is read
        // at that point.
        event.addArg("video_md5_end", Md5Util.getFileMd5(ugcVideoInfo.videoPath));

        // is_auto_post is sent only for the resource type that VideoTypeUtil.isResTypeSix accepts.
        if (VideoTypeUtil.isResTypeSix(ugcVideoInfo.resType)) {
            event.addArg("is_auto_post", ugcVideoInfo.autoPost ? "1" : "0");
        }

        // pic_number is the number of keys in picInfoMap, e.g. three pictures give "3", and it is
        // added only for picture resource types.
        if (!CollectionUtils.isEmpty(ugcVideoInfo.picInfoMap) && MediaFileHelper.isPictureType(ugcVideoInfo.resType)) {
            int picNum = ugcVideoInfo.picInfoMap.keySet().size();
            event.addArg("pic_type", "album");
            event.addArg("pic_number", String.valueOf(picNum));
        }

        // Crop arguments come from the fast-upload info when present. buildCropParams also returns
        // null for a null cropLog.
        if (ugcVideoInfo.fastUploadInfo != null) {
            addParams(event, buildCropParams(ugcVideoInfo.fastUploadInfo.cropLog));
        }

        AnalyticsReporter.report(event);
    }

    /**
     * error_message is always the fixed string "error". The caller's code is sent as error_code,
     * and rec_id goes into the params map as in reportUploadSuccess.
     */
    public static void reportUploadFail(UgcVideoInfo ugcVideoInfo, String error, String id) {
        ProduceEvent event = new ProduceEvent();
        event.setModule("status");
        event.setAction("fail");
        event.setType(getResTypeLabel(ugcVideoInfo.resType));

        event.addArg("error_code", error);
        event.addArg("error_message", "error");
        event.addArg("video_md5_start", ugcVideoInfo.videoSourceMd5);
        event.addArg("video_md5_end", Md5Util.getFileMd5(ugcVideoInfo.videoPath));

        event.getParams().put("rec_id", id);

        AnalyticsReporter.report(event);
    }

    /**
     * The rec_id is read from AnalyticsUtils rather than passed in.
     */
    public static void reportCoverFail() {
        ProduceEvent event = new ProduceEvent();
        event.setModule("cover_fail");
        event.setAction("cover_fail");
        event.addArg("rec_id", AnalyticsUtils.getRecId());
        AnalyticsReporter.report(event);
    }

    /**
     * Compose events use CrashEvent with type "compose", with status strings chosen by the caller.
     */
    public static void reportComposeEvent(String status) {
        CrashEvent event = new CrashEvent();
        event.setType("compose");
        event.addArg("rec_id", AnalyticsUtils.getRecId());
        event.addArg("status", status);
        AnalyticsReporter.report(event);
    }

    public static void reportComposeError(int error) {
        CrashEvent event = new CrashEvent();
        event.setType("compose");
        event.addArg("rec_id", AnalyticsUtils.getRecId());
        event.addArg("status", "error");
        event.addArg("error_code", String.valueOf(error));
        AnalyticsReporter.report(event);
    }

    /**
     * The action is the elapsed time TimeUtils.now() - startTime, so startTime must come from
     * TimeUtils.now(). For example, a start of 5000 and a now of 8200 give the action "3200".
     */
    public static void reportComposeEnd(long startTime) {
        CrashEvent event = new CrashEvent();
        event.setType("compose");
        long timeCost = TimeUtils.now() - startTime;
        event.setAction("" + timeCost);
        event.addArg("rec_id", AnalyticsUtils.getRecId());
        event.addArg("status", "end");
        AnalyticsReporter.report(event);
    }

    /**
     * Upload events use the rec id passed by the caller, unlike the compose events, which read it
     * from AnalyticsUtils.
     */
    public static void reportUploadBegin(String id) {
        CrashEvent event = new CrashEvent();
        event.setType("upload");
        event.addArg("rec_id", id);
        event.addArg("status", "begin");
        AnalyticsReporter.report(event);
    }

    public static void reportUploadError(String id, String errorMessage) {
        CrashEvent event = new CrashEvent();
        event.setType("upload");
        event.addArg("rec_id", id);
        event.addArg("class", "v2");
        event.addArg("error", errorMessage);
        AnalyticsReporter.report(event);
    }

    /**
     * Sends the combine type and the time value as given, without computing an elapsed time.
     */
    public static void reportCombineTime(String type, long time) {
        CrashEvent event = new CrashEvent();
        event.setType("combine");
        event.setType("time");
        event.addArg("combineType", type);
        event.addArg("ts", String.valueOf(time));
        AnalyticsReporter.report(event);
    }

    /**
     * Mux begin and error events are both typed "mux" and tell the two apart by mux_event.
     */
    public static void reportMuxBegin(String type) {
        CrashEvent event = new CrashEvent();
        event.setType("mux");
        event.addArg("mux_type", type);
        event.addArg("mux_event", "begin");
        AnalyticsReporter.report(event);
    }

    public static void reportMuxError(String type, int muxError) {
        CrashEvent event = new CrashEvent();
        event.setType("mux");
        event.addArg("mux_type", type);
        event.addArg("mux_error", String.valueOf(muxError));
        event.addArg("mux_event", "error");
        AnalyticsReporter.report(event);
    }

    /**
     * Record begin and error events are both typed "record" and tell the two apart by
     * record_event.
     */
    public static void reportRecordStart(String recordType) {
        CrashEvent event = new CrashEvent();
        event.setType("record");
        event.addArg("record_type", recordType);
        event.addArg("record_event", "begin");
        AnalyticsReporter.report(event);
    }

    public static void reportRecordError(String recordType, int recordError) {
        CrashEvent event = new CrashEvent();
        event.setType("record");
        event.addArg("record_type", recordType);
        event.addArg("record_error", String.valueOf(recordError));
        event.addArg("record_event", "error");
        AnalyticsReporter.report(event);
    }

    /**
     * mediaTrackInfo.getVideoInfo() must be non-null. The type is the resource label of video,
     * which must also be non-null.
     */
    public static void reportSendMedia(MediaTrackInfo mediaTrackInfo, Video video) {
        CrashEvent event = new CrashEvent();
        event.setType(getResTypeLabel(video.getResType()));
        event.setAction("sendMedia");
        event.addArg("bitRate", String.valueOf(mediaTrackInfo.getVideoInfo().getBitRate()));
        event.addArg("frameRate", String.valueOf(mediaTrackInfo.getVideoInfo().getFrameRate()));
        event.addArg("height", String.valueOf(mediaTrackInfo.getVideoInfo().getHeight()));
        event.addArg("width", String.valueOf(mediaTrackInfo.getVideoInfo().getWidth()));
        AnalyticsReporter.report(event);
    }

    /**
     * The action is the time elapsed since uploadStart, measured with TimeUtils.now() like
     * reportComposeEnd.
     */
    public static void reportUploadTime(String id, String step, String message, long uploadStart) {
        CrashEvent event = new CrashEvent();
        event.setType("upload");
        long timeCost = TimeUtils.now() - uploadStart;
        event.setAction("" + timeCost);
        event.addArg("rec_id", id);
        event.addArg("class", "v2");
        event.addArg("message", message);
        event.addArg("upload_step", step);

        AnalyticsReporter.report(event);
    }

    /**
     * detail is serialised to a JSON string through AnalyticsUtils.toJsonObject and sent as one
     * argument.
     */
    public static void reportUploadDetail(String id, String step, long uploadStart, Map<String, String> detail) {
        CrashEvent event = new CrashEvent();
        event.setType("upload");
        long timeCost = TimeUtils.now() - uploadStart;
        event.setAction("" + timeCost);
        event.addArg("rec_id", id);
        event.addArg("class", "v2");
        event.addArg("upload_step", step);
        event.addArg("detail", AnalyticsUtils.toJsonObject(detail).toString());

        AnalyticsReporter.report(event);
    }

    /**
     * Sends an upload step with a message and no elapsed time.
     */
    public static void reportUploadStep(String id, String step, String message) {
        CrashEvent event = new CrashEvent();
        event.setType("upload");
        event.addArg("rec_id", id);
        event.addArg("class", "v2");
        event.addArg("upload_step", step);
        event.addArg("message", message);

        AnalyticsReporter.report(event);
    }

    /**
     * Closes the upload timing. The action is the time elapsed since startUpload and the status is
     * "end".
     */
    public static void reportUploadEnd(String id, long startUpload) {
        CrashEvent event = new CrashEvent();
        event.setType("upload");
        long timeCost = TimeUtils.now() - startUpload;
        event.setAction("" + timeCost);
        event.addArg("rec_id", id);

        event.addArg("status", "end");
        event.addArg("class", "v2");

        AnalyticsReporter.report(event);

    }

    /**
     * The four perf methods pass the element name straight to PerformanceManager and build no
     * event.
     */
    public static void reportPerfStart(String element) {
        PerformanceManager.INSTANCE.beginTrack(element);
    }

    /**
     * Records element under the fixed event name "record_page_init".
     */
    public static void reportPerfPageInit(String element) {
        PerformanceManager.INSTANCE.addEventName("record_page_init", element);
    }

    public static void reportPerfEnd(String element) {
        PerformanceManager.INSTANCE.finishTrack(element);
    }

    public static void reportPerfEvent(String element) {
        PerformanceManager.INSTANCE.reportPerformance(element);
    }

    /**
     * Maps the record speed to a label by exact float equality: 1/3 gives Xslow, 0.5 Slow, 1
     * Normal, 2 Fast and 3 Lapse. Any other value, e.g. 1.5F, or a null record keeps "Normal".
     * video itself must be non-null.
     */
    private static String getSpeedLabel(Video video) {
        String speedLabel = "Normal";
        if (video.getRecord() != null) {
            float speed = video.getRecord().getSpeed();
            // The constant is the float nearest one third, the value the record speed must match
            // to be labelled Xslow.
            if (speed == 0.33333334F) {
                speedLabel = "Xslow";
            } else if (speed == 0.5F) {
                speedLabel = "Slow";
            } else if (speed == 1.0F) {
                speedLabel = "Normal";
            } else if (speed == 2.0F) {
                speedLabel = "Fast";
            } else if (speed == 3.0F) {
                speedLabel = "Lapse";
            }
        }
        return speedLabel;
    }

    /**
     * Copies the global refer_action and refer_module properties into enter_action and
     * enter_module. No event is sent.
     */
    public static void reportEnterAction() {
        String referPage = AnalyticsManager.getInstance().getProperty("refer_action");
        String referSubPage = AnalyticsManager.getInstance().getProperty("refer_module");

        AnalyticsManager.getInstance().putProperty("enter_action", referPage);
        AnalyticsManager.getInstance().putProperty("enter_module", referSubPage);

    }

    /**
     * eg:添加速度参数
     */
    private static void addSpeedParam(ProduceEvent event, Video video) {
        // video must be non-null because getSpeedLabel dereferences it.
        event.addArg("speed", getSpeedLabel(video));
    }

    /**
     * Adds the picture count and type only when the video has local media. A null or empty list
     * adds nothing.
     */
    private static void addPicParams(ProduceEvent event, Video video) {
        if (video != null && !CollectionUtils.isEmpty(video.getLocalMediaList())) {
            event.addArg("pic_number", String.valueOf(video.getLocalMediaList().size()));
            event.addArg("pic_type", "album");
        }
    }

    /**
     * Sets the type to the video's resource label and adds the source video and owner for duet or
     * recreate videos. With a null video it does nothing, so any type set before it remains.
     */
    private static void addSourceParams(ProduceEvent event, Video video) {
        if (video != null) {
            event.setType(getVideoResLabel(video));
            if (VideoTypeUtil.isResType3(video) && video.getDuet() != null) {
                event.addArg("source_vid", video.getDuet().getVideoId());
                event.addArg("source_avt", video.getDuet().getOwnerId());
            }
            // Recreate sources come from the recreate data, not from the duet. Both branches write
            // the same two keys.
            if (VideoTypeUtil.isResType4(video) && video.getRecreate() != null) {
                event.addArg("source_vid", video.getRecreate().getVideoId());
                event.addArg("source_avt", video.getRecreate().getOwnerId());
            }
        }
    }

    /**
     * Also resets the type to the video's label. duet_pos is sent one-based, e.g. an internal
     * position 0 is reported as "1".
     */
    private static void addDuetParams(ProduceEvent event, Video video) {
        if (video != null) {
            event.setType(getVideoResLabel(video));
            if (video.getDuet() != null && video.getDuet().isDuetRes()) {
                event.addArg("duet_name", video.getDuet().getVideoId());
                event.addArg("duet_pos", "" + (video.getDuet().getDuetResPos() + 1));
            }
        }
    }

    /**
     * is_record is "1" only when the music type is 2. A video without music gets "0", and a null
     * video gets nothing.
     */
    private static void addRecordParam(ProduceEvent event, Video video) {
        if (video != null) {
            if (video.getMusic() != null) {
                event.addArg("is_record", video.getMusic().getType() == 2 ? "1" : "0");
            } else {
                event.addArg("is_record", "0");
            }
        }
    }

    /**
     * Each flag is 1 when the setting matches its default: front camera, fair "1", Normal speed,
     * time "0", no effect, audio 1.0 and music 0.5. It returns null for a null recordLog and
     * leaves out both volume flags for a null volume.
     */
    private static Map<String, String> buildDefaultParams(Video video, RecordLog recordLog, Effect effect, Volume volume) {
        Map<String, String> defaultParams = null;
        if (recordLog != null) {
            defaultParams = new HashMap<>();
            defaultParams.put("camera_default", String.valueOf("front".equals(recordLog.getCamera()) ? 1 : 0));
            defaultParams.put("fair_default", String.valueOf("1".equals(recordLog.getFair()) ? 1 : 0));
            // The speed flag is based on getSpeedLabel, so any unlisted speed, which is labelled
            // "Normal", also counts as default.
            defaultParams.put("speed_default", "Normal".equals(getSpeedLabel(video)) ? "1" : "0");
            defaultParams.put("time_default", String.valueOf("0".equals(recordLog.getTime()) ? 1 : 0));
            defaultParams.put("duang_default", String.valueOf(effect == null ? 1 : 0));
            if (volume != null) {
                defaultParams.put("sound_default", String.valueOf(volume.getAudio() == 1.0f ? 1 : 0));
                defaultParams.put("music_default", String.valueOf(volume.getMusic() == 0.5f ? 1 : 0));
            }
        }
        return defaultParams;
    }

    /**
     * Copies the music log fields under music_* keys, or returns null when there is no log.
     */
    private static Map<String, String> buildMusicParams(MusicLog musicLog) {
        Map<String, String> musicParams = null;
        if (musicLog != null) {
            musicParams = new HashMap<>();
            musicParams.put("music_id", musicLog.getMusicId());
            musicParams.put("music_class", musicLog.getMusicClass());
            musicParams.put("music_name", musicLog.getMusicTitle());
            musicParams.put("music_cate", musicLog.getMusicCate());
            musicParams.put("music_pos", musicLog.getMusicPos());
            musicParams.put("music_start", musicLog.getMusicStart());
            musicParams.put("music_end", musicLog.getMusicEnd());
        }
        return musicParams;
    }

    /**
     * Copies the crop log fields, turning the rotation, quick-upload flag and counts into strings.
     * It returns null for a null log, which addParams skips.
     */
    private static Map<String, String> buildCropParams(CropLog cropLog) {
        Map<String, String> cropParams = null;
        if (cropLog != null) {
            cropParams = new HashMap<>();
            cropParams.put("local_prelen", cropLog.getPreLen());
            cropParams.put("local_postlen", cropLog.getPostLen());
            cropParams.put("local_presize", cropLog.getPreSize());
            cropParams.put("local_postsize", cropLog.getPostSize());
            cropParams.put("local_process", cropLog.getProcess());
            cropParams.put("rot_num", String.valueOf(cropLog.getRotate()));
            cropParams.put("is_quickupload", cropLog.isQuickUpload() ? "1" : "0");
            cropParams.put("rec_order", cropLog.getClipNum());
            cropParams.put("rec_num", cropLog.getClipsCount());
            cropParams.put("default_num", "" + cropLog.getDefaultNum());

            cropParams.put("cut_change_times", "" + cropLog.getCutChangeTimes());
            cropParams.put("start_time", "" + cropLog.getStartTime());//起始点
        }
        return cropParams;
    }

    /**
     * Copies the tap, camera, light, fair and time settings. These keys are shared by every status
     * and exit event that passes a record log.
     */
    private static Map<String, String> buildRecordParams(RecordLog recordLog) {
        Map<String, String> recordParams = null;
        if (recordLog != null) {
            recordParams = new HashMap<>();
            recordParams.put("tap", recordLog.getTap());
            recordParams.put("camera", recordLog.getCamera());
            recordParams.put("light", recordLog.getLight());
            recordParams.put("fair", recordLog.getFair());
            recordParams.put("time", recordLog.getTime());
        }
        return recordParams;
    }

    /**
     * cover_picture is "1" when the cover was set by the user and "0" otherwise.
     */
    private static Map<String, String> buildCoverParams(CoverLog coverLog) {
        Map<String, String> coverParams = null;
        if (coverLog != null) {
            coverParams = new HashMap<>();
            coverParams.put("cover_class", coverLog.getCoverClass());
            coverParams.put("cover_name", coverLog.getCoverName());
            coverParams.put("cover_pos", coverLog.getCoverPos());
            coverParams.put("cover_picture", coverLog.isUserSet() ? "1" : "0");
        }
        return coverParams;
    }

    /**
     * The id goes into faceu_name and the name into faceu_title.
     */
    private static Map<String, String> buildMagicParams(MagicLog magicLog) {
        Map<String, String> magicParams = null;
        if (magicLog != null) {
            magicParams = new HashMap<>();
            magicParams.put("faceu_name", magicLog.getId());
            magicParams.put("faceu_title", magicLog.getName());
            magicParams.put("faceu_pos", magicLog.getPos());
        }
        return magicParams;
    }

    /**
     * Joins the distinct magic logs of all clips into faceu_infos as category_id_pos_name_type
     * entries separated by "|". For two logs this gives "c1_m1_3_Name_music|c2_m2_0_Other_normal".
     * It returns null when no log qualifies.
     */
    private static Map<String, String> buildFaceuInfos(ReportLog reportLog) {
        Map<String, String> magicParams = null;
        if (reportLog != null && reportLog.getClipsLog() != null && reportLog.getClipsLog().getMagicLogList() != null) {
            List<MagicLog> magicLogList = reportLog.getClipsLog().getMagicLogList();
            if (magicLogList != null && magicLogList.size() > 0) {
                List<MagicLog> tempMagicLogList = new ArrayList<>();
                for (MagicLog magicLog : magicLogList) {
                    // Duplicates are found with MagicLog.equals through List.contains, and logs
                    // whose id CollectionUtils.isEmpty treats as empty are skipped. The first
                    // occurrence keeps its place in the list.
                    if (!tempMagicLogList.contains(magicLog) && !CollectionUtils.isEmpty(magicLog.getId())) {
                        tempMagicLogList.add(magicLog);
                    }
                }

                if (tempMagicLogList.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (MagicLog magicLog : tempMagicLogList) {
                        builder.append(magicLog.getCategoryId());
                        builder.append("_");
                        builder.append(magicLog.getId());
                        builder.append("_");
                        builder.append(magicLog.getPos());
                        builder.append("_");
                        builder.append(magicLog.getName());
                        builder.append("_");
                        builder.append(getFaceuTypeName(magicLog.getType()));
                        builder.append("|");
                    }
                    // Removes the trailing "|" left by the loop. This is safe because the list is
                    // known to be non-empty here.
                    builder.deleteCharAt(builder.length() - 1);
                    magicParams = new HashMap<>();
                    magicParams.put("faceu_infos", builder.toString());
                }
            }
        }
        return magicParams;
    }

    /**
     * Same dedupe-and-join pattern as buildFaceuInfos, with id_name_pos entries, e.g.
     * "f1_Warm_2|f3_Cool_5". Empty ids are skipped and null is returned when nothing is left.
     */
    private static Map<String, String> buildFilterInfos(ReportLog reportLog) {
        Map<String, String> filterParams = null;

        if (reportLog != null && reportLog.getClipsLog() != null && reportLog.getClipsLog().getFilterLogList() != null) {
            List<FilterLog> filterLogList = reportLog.getClipsLog().getFilterLogList();
            if (filterLogList.size() > 0) {
                List<FilterLog> tempFilterList = new ArrayList<>();

                for (FilterLog filterLog : filterLogList) {
                    if (!tempFilterList.contains(filterLog) && !CollectionUtils.isEmpty(filterLog.getId())) {
                        tempFilterList.add(filterLog);
                    }
                }

                if (tempFilterList.size() > 0) {
                    StringBuilder builder = new StringBuilder();

                    for (FilterLog filterLog : tempFilterList) {
                        builder.append(filterLog.getId());
                        builder.append("_");
                        builder.append(filterLog.getName());
                        builder.append("_");
                        builder.append(filterLog.getPos());
                        builder.append("|");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    filterParams = new HashMap<>();
                    filterParams.put("filter_infos", builder.toString());
                }
            }
        }


        return filterParams;
    }

    /**
     * Beauty levels are deduplicated as strings and each is written as level_(level+1), e.g.
     * "0","2","0" gives "0_1|2_3".
     */
    private static Map<String, String> buildFairInfos(ReportLog reportLog) {
        Map<String, String> fairParams = null;
        if (reportLog != null && reportLog.getClipsLog() != null && reportLog.getClipsLog().getBeautyLogList() != null) {
            List<String> fairList = reportLog.getClipsLog().getBeautyLogList();
            if (!CollectionUtils.isEmpty(fairList)) {
                List<String> beautyList = new ArrayList<>();
                for (String fairLevel : fairList) {
                    if (!beautyList.contains(fairLevel)) {
                        beautyList.add(fairLevel);
                    }
                }
                if (beautyList.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (String fairLevel : beautyList) {
                        builder.append(fairLevel);
                        builder.append("_");
                        // Each level must be a decimal integer string, otherwise Integer.valueOf
                        // throws NumberFormatException and the event is not sent.
                        builder.append(String.valueOf(Integer.valueOf(fairLevel) + 1));
                        builder.append("|");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    fairParams = new HashMap<>();
                    fairParams.put("fair_infos", builder.toString());
                }
            }
        }
        return fairParams;
    }

    /**
     * Entries are name_id_pos, in the order their first occurrence appears. Logs with an empty id
     * are skipped, and null is returned when none remain.
     */
    private static Map<String, String> buildMakeupInfos(ReportLog reportLog) {
        Map<String, String> makeupParams = null;
        if (reportLog != null && reportLog.getClipsLog() != null && reportLog.getClipsLog().getMakeupLogList() != null) {
            List<MakeupLog> makeupLogList = reportLog.getClipsLog().getMakeupLogList();
            if (!CollectionUtils.isEmpty(makeupLogList)) {
                List<MakeupLog> makeupList = new ArrayList<>();
                for (MakeupLog makeupLog : makeupLogList) {
                    if (!makeupList.contains(makeupLog) && !CollectionUtils.isEmpty(makeupLog.getId())) {
                        makeupList.add(makeupLog);
                    }
                }

                if (makeupList.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (MakeupLog makeupLog : makeupList) {
                        builder.append(makeupLog.getName());
                        builder.append("_");
                        builder.append(makeupLog.getId());
                        builder.append("_");
                        builder.append(makeupLog.getPos());
                        builder.append("|");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    makeupParams = new HashMap<>();
                    makeupParams.put("makeup_infos", builder.toString());
                }
            }
        }
        return makeupParams;
    }

    /**
     * The effect type gives both the name and a one-based position, e.g. type 2 gives "Repeat" and
     * "3", and type 9 gives "unknown" and "10".
     */
    private static Map<String, String> buildEffectParams(Effect effect) {
        Map<String, String> effectParams = null;
        if (effect != null) {
            effectParams = new HashMap<>();
            effectParams.put("duang_name", getSpecialEffectName(effect.getType()));
            effectParams.put("duang_pos", "" + (effect.getType() + 1));
        }
        return effectParams;
    }

    /**
     * Sends the audio and music levels through String.valueOf, e.g. 1.0f becomes "1.0".
     */
    private static Map<String, String> buildVolumeParams(Volume volume) {
        Map<String, String> voulumeParams = null;
        if (volume != null) {
            voulumeParams = new HashMap<>();
            voulumeParams.put("vol_sound", String.valueOf(volume.getAudio()));
            voulumeParams.put("vol_music", String.valueOf(volume.getMusic()));
        }
        return voulumeParams;
    }

    /**
     * Always returns a map, possibly empty, because the result is passed straight to addArgs.
     * video must be non-null, while recordLog may be null.
     */
    private static Map<String, String> buildRecordInfoParams(Video video, RecordLog recordLog) {
        Map<String, String> recordParams = new HashMap<>();
        if (recordLog != null) {
            recordParams.put("tap", recordLog.getTap());
            recordParams.put("camera", recordLog.getCamera());
            recordParams.put("camera_default", String.valueOf("front".equals(recordLog.getCamera()) ? 1 : 0));
        }
        if (video.getRecord() != null) {
            recordParams.put("length", String.valueOf(video.getRecord().getCurrentTime()));
        }
        return recordParams;
    }

    /**
     * Wraps a non-null emotion signature under emotion_infos and returns null otherwise.
     */
    private static Map<String, String> buildEmotionParams(String emotionInfos) {
        Map<String, String> emotionParams = null;
        if (emotionInfos != null) {
            emotionParams = new HashMap<>();
            emotionParams.put("emotion_infos", emotionInfos);
        }
        return emotionParams;
    }

    /**
     * Copies each entry into the event as an argument and ignores null or empty maps. This is what
     * makes a null builder result safe.
     */
    private static void addParams(ProduceEvent event, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                event.addArg(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * video must be non-null. Only its resource type is used.
     */
    private static PageViewEvent createRecEvent(String eventName, Video video) {
        return createRecEventWithType(eventName, video.getResType());
    }

    private static PageViewEvent createRecEventWithType(String eventName, int resType) {
        PageViewEvent event = new PageViewEvent();
        event.setPage(eventName);
        // rec_type is the resource label, e.g. resType 3 gives "duet".
        event.addArg("rec_type", getResTypeLabel(resType));
        return event;
    }

    /**
     * Labels 0 and 1. Every other type keeps the initial default string.
     */
    static String getEmotionTypeName(int type) {
        String name = "unKnown ";
        switch (type) {
            case 0:
                name = "static";
                break;
            case 1:
                name = "dyanmic";
                break;
        }
        return name;
    }

    /**
     * 统计保存到系统相册的次数
     * @param success 保存成功还是失败
     */
    public static void reportSaveToAlbum(boolean success) {
        // The success flag is converted by StringUtils.fromBoolean before it is added.
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setType("SaveRecordToAlbum");
        taskEvent.addArg("save", StringUtils.fromBoolean(success));
        AnalyticsReporter.report(taskEvent);
    }

}

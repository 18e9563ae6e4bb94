/*
 * Sends analytics for the topic-set screen: music show and click events for the page
 * "theme_music", click events for the header actions, and events for feed items. Header events
 * share parameters from buildMusicParams, which turns a TopicSetInfo's id, title and type into
 * strings. Feed events combine the item's video id, title, 1-based position, request id and card
 * type with the music parameters of the topic set held in TopicSetHolder, so when that holder is
 * empty the music keys are absent.
 */
package com.calbenor.android.ui.ugc.topicset.helper;

import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.analytics.event.ShowEvent;
import com.calbenor.base.app.UtdidHelper;
import com.calbenor.base.basefragment.model.EntityWrapper;

import java.util.HashMap;
import java.util.Map;

public class TopicSetTracker {
    /**
     * Each of the types 1 through 6 has its own name, and any other value, 0 included, falls back
     * to "ORIGIN"; for example, 3 gives "LOCAL" and 7 gives "ORIGIN".
     */
    public static String getMusicTypeName(int musicType) {
        String typeName = "ORIGIN";
        switch (musicType) {
            case 1:
                typeName = "ORIGIN";
                break;
            case 2:
                typeName = "VOICE";
                break;
            case 3:
                typeName = "LOCAL";
                break;
            case 4:
                typeName = "ONLINE";
                break;
            case 5:
                typeName = "DUET";
                break;
            case 6:
                typeName = "FACEU";
                break;
        }
        return typeName;
    }

    /**
     * Reports through reportPageView, while reportMusicClick uses report for the same page name.
     */
    public static void reportMusicShow(String musicId, int musicType) {
        PageViewEvent pageViewEvent = new PageViewEvent();
        pageViewEvent.setPage("theme_music");
        pageViewEvent.addArg("music_id", musicId);
        pageViewEvent.addArg("music_type", getMusicTypeName(musicType));
        AnalyticsReporter.reportPageView(pageViewEvent);
    }

    /**
     * Carries the same page and arguments as reportMusicShow, plus music_title.
     */
    public static void reportMusicClick(String musicId, String musicTitle, int musicType) {
        PageViewEvent pageViewEvent = new PageViewEvent();
        pageViewEvent.setPage("theme_music");
        pageViewEvent.addArg("music_id", musicId);
        pageViewEvent.addArg("music_title", musicTitle);
        pageViewEvent.addArg("music_type", getMusicTypeName(musicType));
        AnalyticsReporter.report(pageViewEvent);
    }

    /**
     * The header events differ only in their action name; all of them use module "top" except the
     * record event.
     */
    public static void reportNameClick(TopicSetInfo info) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setActionAndRecord("name");
        clickEvent.setModuleAndRecord("top");
        clickEvent.addArgs(buildMusicParams(info));
        AnalyticsReporter.reportClick(clickEvent);
    }

    public static void reportPlayClick(TopicSetInfo info) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setActionAndRecord("play");
        clickEvent.setModuleAndRecord("top");
        clickEvent.addArgs(buildMusicParams(info));
        AnalyticsReporter.reportClick(clickEvent);
    }

    public static void reportActiveShare(TopicSetInfo info) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setActionAndRecord("activeshare");
        clickEvent.setModuleAndRecord("top");
        clickEvent.addArgs(buildMusicParams(info));
        AnalyticsReporter.reportClick(clickEvent);
    }
    /**
     * Unlike the other music events, this one uses module "pop".
     */
    public static void reportRecordClick(TopicSetInfo info) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setActionAndRecord("record");
        clickEvent.setModuleAndRecord("pop");
        clickEvent.addArgs(buildMusicParams(info));
        AnalyticsReporter.reportClick(clickEvent);
    }

    public static void reportExit(TopicSetInfo info, String detailAction) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setActionAndRecord("exit");
        clickEvent.setModuleAndRecord("top");
        // action_detail is the only key added on top of the music parameters.
        clickEvent.addArg("action_detail", detailAction);
        clickEvent.addArgs(buildMusicParams(info));
        AnalyticsReporter.reportClick(clickEvent);
    }

    public static void reportFeedShow(EntityWrapper entityWrapper) {
        // A null wrapper reports nothing; the action is "video" or "picture" and the module is
        // "hot" or "new".
        if (entityWrapper != null) {
            ClickEvent clickEvent = new ClickEvent();
            clickEvent.setActionAndRecord(getVideoType(entityWrapper));
            clickEvent.setModuleAndRecord(getFeedTab(entityWrapper));
            clickEvent.addArgs(buildVideoParams(entityWrapper));
            AnalyticsReporter.reportClick(clickEvent);
        }
    }

    public static void reportFeedClick(EntityWrapper entityWrapper) {
        if (entityWrapper != null) {
            ShowEvent showEvent = new ShowEvent();
            // Uses the plain setAction and setModule setters instead of the ...AndRecord setters
            // used by the other events.
            showEvent.setAction(getVideoType(entityWrapper));
            showEvent.setModule(getFeedTab(entityWrapper));
            showEvent.addArgs(buildVideoParams(entityWrapper));
            AnalyticsReporter.reportShow(showEvent);
        }
    }

    private static Map<String, String> buildMusicParams(TopicSetInfo info) {
        Map<String, String> map = new HashMap<>();
        // With null info the map stays empty, so the event carries no music keys; music_type comes
        // from topicType, so type 5 gives "DUET".
        if (info != null) {
            map.put("music_id", info.id);
            map.put("music_title", info.title);
            map.put("music_type", getMusicTypeName(info.topicType));
        }
        return map;
    }

    private static String getFeedTab(EntityWrapper entityWrapper) {
        // Only the template type "TOPIC_MUSIC_NEW" gives "new"; any other type, or a null wrapper,
        // gives "hot".
        return entityWrapper == null || !(entityWrapper.getTemplateType().equals("TOPIC_MUSIC_NEW")) ? "hot" : "new";
    }

    private static String getVideoType(EntityWrapper entityWrapper) {
        // videoType 1 gives "picture"; any other value, or a missing base detail, gives "video".
        return entityWrapper.getBaseDetail() == null || entityWrapper.getBaseDetail().videoType != 1 ? "video" : "picture";
    }

    private static Map<String, String> buildVideoParams(EntityWrapper entityWrapper) {
        Map<String, String> map = new HashMap<>();
        if (entityWrapper != null) {
            if (entityWrapper.getBaseDetail() != null) {
                map.put("video_id", entityWrapper.getBaseDetail().getId());
                map.put("video_title", entityWrapper.getBaseDetail().getTitle());
            }
            // The music keys come from the topic set held globally, not from the wrapper; if the
            // holder was cleared, nothing is added here.
            map.putAll(buildMusicParams(TopicSetHolder.getCurrentTopicSet()));
            // The position is reported 1-based, so getPosition() of 0 becomes "1".
            map.put("feed_pos", String.valueOf(entityWrapper.getPosition() + 1));
            // The request id is derived from the item's timestamp by UtdidHelper.
            map.put("request_id", UtdidHelper.buildRequestId(entityWrapper.getTimestamp()));
            map.put("card_type", entityWrapper.getReportType());
        }
        return map;
    }
}

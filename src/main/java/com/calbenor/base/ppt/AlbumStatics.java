/*
 * Builds and sends play-start, play-end and failure analytics events for a picture album. Each
 * event is posted to a Handler on the looper of the thread that created this object. Events share
 * the album id and title from setAlbumIds, extra parameters merged in by putExtras, and a refer
 * page captured at construction. The end event also lists every page with its 1-based position and
 * whether it counted as both shown and loaded.
 */
package com.calbenor.base.ppt;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.analytics.event.PlayEndEvent;
import com.calbenor.base.analytics.event.PlayStartEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

public class AlbumStatics {

    private String tag = "PlayStatistic";

    private AlbumInfo albumInfo;

    private String albumId;
    private String albumTitle;
    private Map<String, String> extraParams = new HashMap<>();

    private Handler handler;
    private String sessionId;

    public AlbumStatics() {
        // Looper.myLooper() is null on a thread without a looper, so this object must be created
        // on a thread that has one.
        handler = new Handler(Looper.myLooper());
        // Stored as sessionId but sent as each event's refer page.
        sessionId = AnalyticsUtils.getReferPage();
    }

    public void setAlbumInfo(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

    public void reportStart() {
        // The event is built when the posted task runs, so albumId, title and extras take their
        // values at that moment, not at the call.
        handler.post(() -> {
            Log.d(tag, "playStart: ");
            PlayStartEvent event = new PlayStartEvent();
            event.setVideoId(albumId);
            event.setVideoTitle(albumTitle);
            event.setPage("detailplay");
            event.addArg("play_type", "picture");
            event.setReferPage(sessionId);
            event.addArgs(extraParams);
            AnalyticsReporter.reportPlayStart(event);
        });
    }

    public void reportEnd(Map<String, String> args) {
        handler.post(() -> {
            Log.d(tag, "playEnd: ");
            PlayEndEvent event = new PlayEndEvent();
            event.setPage("detailplay");
            event.setVideoId(albumId);
            event.setVideoTitle(albumTitle);
            event.setReferPage(sessionId);
            event.addArgs(extraParams);
            event.setTs(args.get("ts"));
            event.setVideoTime(args.get("video_time"));
            List<LogPic> pics = new ArrayList<>();
            // Positions start at 1, and the first page counts as shown even if it was never
            // marked.
            int i = 1;
            int pic_show = 0;
            for (Picture pic: albumInfo.getPages()) {
                boolean is_show = pic.isShown() || i == 1;
                boolean is_load = pic.isLoaded();
                // Example: three pages where page 1 is loaded, page 2 is shown but not loaded, and
                // page 3 is shown and loaded give is_show 1, 0, 1 and pic_show 2.
                pics.add(new LogPic(pic.getImgUrl(), i, is_show && is_load ? 1 : 0));
                if (is_show && is_load) {
                    pic_show++;
                }
                i++;
            }
            event.addArg("pic_show", String.valueOf(pic_show));
            event.addArg("pic_list", JSON.toJSONString(pics));
            event.addArg("play_type", "picture");
            AnalyticsReporter.reportPlayEnd(event);
        });
    }

    /**
     * Sent as a play-end event of type fail, carrying no refer page, timing or picture list.
     */
    public synchronized void reportError(int errorCode, int errorMsg) {
        handler.post(() -> {
            Log.d(tag, "playError: ");
            PlayEndEvent event = new PlayEndEvent();
            event.setVideoId(albumId);
            event.setVideoTitle(albumTitle);
            event.setPage("detailplay");
            event.setType("fail");
            event.addArgs(extraParams);
            event.addArg("error_code", String.valueOf(errorCode));
            event.addArg("error_message", String.valueOf(errorMsg));
            event.addArg("play_type", "picture");
            AnalyticsReporter.reportPlayEnd(event);
        });
    }

    public void setAlbumIds(String albumId, String albumTitle) {
        this.albumId = albumId;
        this.albumTitle = albumTitle;
    }

    /**
     * fastjson serializes through the Lombok getters, so the pic_list JSON keys follow these field
     * names.
     */
    @AllArgsConstructor
    @Getter
    @Setter
    static class LogPic implements Serializable {
        String pic_url;
        int pic_pos;
        int is_show;
    }

    public void putExtras(Map<String, String> params) {
        // A later value replaces an earlier one with the same key.
        extraParams.putAll(params);
    }
}

/*
 * Builds and reports playback analytics events for one player session. Setters store ids, URL,
 * core type, surface state and extra parameters. start, end and reportError post their work to a
 * handler bound to the constructing thread's looper, so each event reads those fields when it runs
 * there, not when the method is called. end turns the player's parameter map into a play-end event
 * with a derived play count and, for some host core types, a file size. reportError and the static
 * reportDownloadError build failure events, and reportError classifies the stack trace by the
 * PlayException keys.
 */
package com.calbenor.android.player.statistic;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.calbenor.android.player.PlayerHost;
import com.calbenor.android.player.exo.datasource.CacheFileNames;
import com.calbenor.android.player.exo.datasource.load.VideoLoadTask;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.analytics.event.PlayEndEvent;
import com.calbenor.base.analytics.event.PlayStartEvent;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.util.IoUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class PlayStatistic {

    private String tag = PlayStatistic.class.getSimpleName();

    /**
     * Volatile because setSurfaceReady writes it and the reportError runnable reads it later,
     * possibly on a different thread from the setter's.
     */
    private volatile boolean surfaceReady = false;

    private Handler handler;

    private String videoId;

    private String sourceId;

    private String url;

    private String sessionId;

    private int coreType;

    private Map<String, String> extraParams;

    public void setCoreType(int coreType) {
        this.coreType = coreType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSurfaceReady(boolean surfaceReady) {
        this.surfaceReady = surfaceReady;
    }

    public PlayStatistic() {
        // Looper.myLooper() takes the constructing thread's looper, so every posted report runs on
        // that thread.
        handler = new Handler(Looper.myLooper());
        extraParams = new HashMap<>();
    }

    public void start() {
        // sessionId is read at call time, outside the posted runnable, while the other fields are
        // read only when the runnable runs.
        this.sessionId = AnalyticsUtils.getReferPage();
        handler.post(() -> {
            Log.d(tag, "playStart: ");
            PlayStartEvent event = new PlayStartEvent();
            event.setVideoId(videoId);
            event.setVideoTitle(sourceId);
            event.setPage("detailplay");
            event.addArg("play_type", "video");
            event.addArg("core_type", String.valueOf(coreType));
            event.setReferPage(sessionId);
            event.addArgs(extraParams);
            event.addArg("preload_config", OnlineConfig.isPreload() ? "1" : "0");
            AnalyticsReporter.reportPlayStart(event);
        });
    }

    /**
     * Expects the player's a_* string map; any key it lacks is passed on as null by params.get.
     */
    public void end(Map<String, String> params) {
        handler.post(() -> {
            Log.d(tag, "playEnd: ");
            PlayEndEvent event = new PlayEndEvent();
            event.setPage("detailplay");
            int vvNumValue = 1;
            int lastTsValue = 0;
            try {
                int playDur = Integer.parseInt(params.get("a_playdur"));
                int duration = Integer.parseInt(params.get("a_duration"));
                // Derived play count and remainder: a_playdur 250 with a_duration 100 gives vv_num
                // ceil(2.5) = 3 and last_ts 50. A non-numeric value, or a_duration 0 (where
                // playDur % 0 throws ArithmeticException), ends in the catch, which leaves vv_num
                // 1 and last_ts 0.
                vvNumValue = (int) Math.ceil(playDur * 1.0 / duration);
                lastTsValue = playDur % duration;
            } catch (Exception ignore) {
                vvNumValue = 1;
            }

            event.setVideoId(videoId);
            event.setVideoTitle(sourceId);
            event.addArgs(extraParams);
            event.setReferPage(sessionId);
            event.setTs(params.get("a_playdur"));
            event.setVideoTime(params.get("a_duration"));
            event.setEndStatus(params.get("a_endstatus"));
            event.setPrepareTime(params.get("a_playnewt1"));
            event.setDecodeTime(params.get("a_playt2"));
            event.setReadyTime(params.get("a_playt3"));
            event.setPlayCodes(params.get("a_result"));
            event.setBufferNum(params.get("a_buffer_count"));
            event.setBufferTime(params.get("a_buf_time"));
            event.setAvgBufferTime(params.get("a_2nd_avg_buftime"));
            event.setEndPos(params.get("a_endpos"));
            event.addArg("download_speed", params.get("a_ave_net"));
            event.addArg("upload_speed", params.get("a_ave_wir"));
            event.addArg("video_width", params.get("a_width"));
            event.addArg("decoder", params.get("a_decoder"));

            // The whole parameter map is also sent as JSON, so keys not mapped above still reach
            // the report.
            event.addArg("apollo_detail", JSON.toJSONString(params));
            event.addArg("last_ts", String.valueOf(lastTsValue));
            event.addArg("vv_num", String.valueOf(vvNumValue));
            event.addArg("play_type", "video");
            event.addArg("core_type", String.valueOf(coreType));
            event.addArg("preload_config", OnlineConfig.isPreload() ? "1" : "0");

            // 上报视频文件大小
            int hostCoreType = ServiceRegistry.getService(PlayerHost.class).getCoreType();
            // Core type 1 sends the size from params, core type 3 reads it from the cache json, and
            // other core types omit video_file_size.
            if (hostCoreType == 1) {
                event.addArg("video_file_size", params.get("a_file_size"));
            } else if (hostCoreType == 3) {
                event.addArg("video_file_size", String.valueOf(readTotalLength()));
            }
            AnalyticsReporter.reportPlayEnd(event);
        });

    }

    /**
     * synchronized only guards the post call; the event itself is built later on the handler
     * thread.
     */
    public synchronized void reportError(int type, int message, Exception exception) {
        handler.post(() -> {
            Log.d(tag, "playError: ");
            PlayEndEvent event = new PlayEndEvent();
            event.setPage("detailplay");
            event.setType("fail");
            event.setVideoId(videoId);
            event.setVideoTitle(sourceId);
            event.addArg("error_code", String.valueOf(type));
            event.addArg("error_message", String.valueOf(message));
            event.addArg("play_type", "video");
            event.addArgs(extraParams);
            event.addArg("core_type", String.valueOf(coreType));
            event.addArg("preload_config", OnlineConfig.isPreload() ? "1" : "0");
            event.addArg("surface_state", surfaceReady ? "1" : "0");
            if (exception != null) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                exception.printStackTrace(printWriter);
                String stack = stringWriter.toString();
                event.addArg("detail", stack);
                event.addArg("cause", exception.getCause() == null ? "" : exception.getCause().getClass().getSimpleName());

                // The first matching key in declaration order wins. Other has an empty key, which
                // every string contains, so a stack that matches none of the earlier keys gets
                // error_type -1.
                for (PlayException trap : PlayException.values()) {
                    if (stack.contains(trap.key)) {
                        event.addArg("error_type", String.valueOf(trap.code));
                        break;
                    }
                }
            } else {
                event.addArg("detail", "unknown detail");
                event.addArg("cause", "unknown cause");
            }
            AnalyticsReporter.reportPlayEnd(event);
        });
    }

    /**
     * Maps stack-trace substrings to numeric error_type codes. Order matters because reportError
     * stops at the first match.
     */
    private enum PlayException {
        DecoderInitializationException(101, "DecoderInitializationException"),
        AudioTrackInitFailed(102, "AudioTrack init Failed"),
        FailedToQueryUnderlyingMediaCodecs(103, "Failed to query underlying media codecs"),
        TopBitNotZero(104, "Top bit not zero"),
        NoneOfTheAvailableExtractors(105, "None of the available extractors"),
        MediaCodec(106, "android.media.MediaCodec"),
        Download(107, "Download"),
        Other(-1, "");

        int code;
        String key;

        PlayException(int code, String key) {
            this.code = code;
            this.key = key;
        }
    }

    /**
     * Static, so it runs at once on the caller's thread and has no session fields. It fixes
     * core_type 3, surface_state 2 and error_type 107 (Download) without scanning the stack.
     */
    public static synchronized void reportDownloadError(String type, Exception exception) {
        PlayEndEvent event = new PlayEndEvent();
        event.setPage("detailplay");
        event.setType("fail");
        event.addArg("error_code", String.valueOf(0));
        event.addArg("error_message", type);
        event.addArg("play_type", "video");
        event.addArg("core_type", String.valueOf(3));
        event.addArg("surface_state", "2");
        if (exception != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            exception.printStackTrace(printWriter);
            String stack = stringWriter.toString();
            event.addArg("detail", stack);
            event.addArg("cause", exception.getCause() == null ? "" : exception.getCause().getClass().getSimpleName());
            event.addArg("error_type", String.valueOf(PlayException.Download.code));
        } else {
            event.addArg("detail", "unknown detail");
            event.addArg("cause", "unknown cause");
        }
        AnalyticsReporter.reportPlayEnd(event);
    }

    /**
     * Empty or null arguments keep the previous ids, so either id can be updated alone.
     */
    public void setVideoIds(String videoId, String sourceId) {
        if (!TextUtils.isEmpty(videoId)) {
            this.videoId = videoId;
        }
        if (!TextUtils.isEmpty(sourceId)) {
            this.sourceId = sourceId;
        }
    }

    /**
     * Merges into one shared map, so a later value replaces an earlier one for the same key, and
     * entries stay for every later report.
     */
    public void addParams(Map<String, String> params) {
        extraParams.putAll(params);
    }

    /**
     * Reads the first line of the JSON cache file for url as a DownloadInfo and returns its total
     * length. Any failure, such as a missing file or unparsable JSON, gives 0.
     */
    private long readTotalLength() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        long totalLength;
        try {
            fileReader = new FileReader(CacheFileNames.getJsonCachePath(url));
            bufferedReader = new BufferedReader(fileReader);
            String json = bufferedReader.readLine();
            VideoLoadTask.DownloadInfo downloadInfo = JSON.parseObject(json, VideoLoadTask.DownloadInfo.class);
            totalLength = downloadInfo.getTotalLength();
        } catch (Throwable throwable) {
            totalLength = 0;
            throwable.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fileReader);
            IoUtils.closeQuietly(bufferedReader);
        }
        return totalLength;
    }
}

/*
 * Turns a Video's recording and effect state into ReportLog entries and sends events to
 * RecordAnalytics. The report methods first copy record and magic data into the ReportLog, then
 * choose the snapshot variant of each event for resource type six and the general one otherwise.
 * The clip methods keep four parallel lists in ClipsLog, one entry per clip, which are appended
 * and trimmed together.
 */
package com.ali.android.record.controller.capture.ui.helper;

import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ClipsLog;
import com.ali.android.record.nier.model.log.FilterLog;
import com.ali.android.record.nier.model.log.MagicLog;
import com.ali.android.record.nier.model.log.MakeupLog;
import com.ali.android.record.nier.model.log.RecordLog;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoReportHelper {

    /**
     * Camera 0 is reported as rear and any other value as front; getRecord must not be null here.
     */
    public static void reportRecordEvent(Video video, String tap) {
        RecordAnalytics.reportCameraRecord(tap, video, RecordLog.builder()
                .camera(video.getRecord().getCamera() == 0 ? "rear" : "front").build());
    }

    /**
     * Tap-style events: snapshot taps for type six, ordinary taps otherwise.
     */
    public static void reportResEvent(Video video, ReportLog reportLog, String event) {
        fillRecordAndMagicLogs(video, reportLog);

        if (VideoTypeUtil.isResTypeSix(video.getResType())){
            RecordAnalytics.reportSnapshotTap(event, video, reportLog);
        } else {
            RecordAnalytics.reportTapEvent(event, video, reportLog);
        }
    }

    /**
     * Exit-style events, split the same way between snapshot and general exit reports.
     */
    public static void reportLegacyResEvent(Video video, ReportLog reportLog, String event) {
        fillRecordAndMagicLogs(video, reportLog);

        if (VideoTypeUtil.isResTypeSix(video.getResType())){
            RecordAnalytics.reportSnapshotExit(event, video, reportLog);
        } else {
            RecordAnalytics.reportExitWithLog(event, video, reportLog);
        }
    }

    public static void reportVideoLog(Video video, ReportLog reportLog) {
        fillRecordAndMagicLogs(video, reportLog);
        // This check takes the whole Video, while the other two report methods pass getResType.
        if (VideoTypeUtil.isResType6(video)) {
            RecordAnalytics.reportSnapshotBegin(video, reportLog);
        } else {
            RecordAnalytics.reportStatusBegin(video, reportLog);
        }
    }

    /**
     * Nothing is written when getRecord is null, and the magic log is then skipped too even if
     * magic is set. Otherwise each call replaces the record log and, when magic exists, the magic
     * log.
     */
    private static void fillRecordAndMagicLogs(Video video, ReportLog reportLog) {
        if (video.getRecord() != null) {
            // Here camera 1 is front and anything else is rear; countdown 0 becomes "0" and any
            // other value "1"; light becomes "1" or "0".
            String camera = video.getRecord().getCamera() == 1 ? "front" : "rear";
            String light = video.getRecord().isLight() ? "1" : "0";
            String time = video.getRecord().getCountDown() == 0 ? "0" : "1";
            String fair = String.valueOf(video.getRecord().getBeautyLevel());
            reportLog.setRecordLog(RecordLog.builder()
                    .tap(video.getRecord().getTap())
                    .camera(camera)
                    .light(light)
                    .fair(fair)
                    .time(time)
                    .build());

            if (video.getMagic() != null) {
                reportLog.setMagicLog(MagicLog.builder()
                        .id(String.valueOf(video.getMagic().getId()))
                        .pos(String.valueOf(video.getMagic().getPos()))
                        .name(video.getMagic().getName())
                        .categoryId(video.getMagic().getCategoryId())
                        .build());
            }
        }
    }

    /**
     * Adds one entry per list for the current clip: the current makeup, filter and magic logs, or
     * empty ones when missing, plus the beauty level. After two calls each list holds two entries,
     * and entry i belongs to clip i.
     */
    public static void appendClipsLogs(Video video, ReportLog reportLog) {
        if (reportLog.getClipsLog() == null) {
            reportLog.setClipsLog(new ClipsLog());
        }

        List<MakeupLog> makeupLogs = reportLog.getClipsLog().getMakeupLogList();
        // When isEmpty is true, a new ArrayList takes the list's place and is set back after the
        // add.
        if (CollectionUtils.isEmpty(makeupLogs)) {
            makeupLogs = new ArrayList<>();
        }
        makeupLogs.add(reportLog.getMakeupLog() != null ? reportLog.getMakeupLog() : MakeupLog.builder().build());
        reportLog.getClipsLog().setMakeupLogList(makeupLogs);


        List<String> beautyLogs = reportLog.getClipsLog().getBeautyLogList();
        if (CollectionUtils.isEmpty(beautyLogs)) {
            beautyLogs = new ArrayList<>();
        }
        // getRecord is not checked here, so the video must carry record data.
        beautyLogs.add(String.valueOf(video.getRecord().getBeautyLevel()));
        reportLog.getClipsLog().setBeautyLogList(beautyLogs);

        List<FilterLog> filterLogs = reportLog.getClipsLog().getFilterLogList();
        if (CollectionUtils.isEmpty(filterLogs)) {
            filterLogs = new ArrayList<>();
        }
        filterLogs.add(reportLog.getFilterLog() != null ? reportLog.getFilterLog() : FilterLog.builder().build());
        reportLog.getClipsLog().setFilterLogList(filterLogs);

        List<MagicLog> magicLogs = reportLog.getClipsLog().getMagicLogList();
        if (CollectionUtils.isEmpty(magicLogs)) {
            magicLogs = new ArrayList<>();
        }
        magicLogs.add(reportLog.getMagicLog() != null ? reportLog.getMagicLog() : MagicLog.builder().build());
        reportLog.getClipsLog().setMagicLogList(magicLogs);
    }

    /**
     * Drops the newest entry from each non-empty list, undoing one appendClipsLogs call, so lists
     * of 2 become 1. A missing ClipsLog leaves nothing to remove.
     */
    public static void removeLastClipsEntries(ReportLog reportLog) {
        if (reportLog.getClipsLog() != null) {
            if (!CollectionUtils.isEmpty(reportLog.getClipsLog().getBeautyLogList())) {
                int index = reportLog.getClipsLog().getBeautyLogList().size();
                reportLog.getClipsLog().getBeautyLogList().remove(index - 1);
            }

            if (!CollectionUtils.isEmpty(reportLog.getClipsLog().getMagicLogList())) {
                int index = reportLog.getClipsLog().getMagicLogList().size();
                reportLog.getClipsLog().getMagicLogList().remove(index - 1);
            }

            if (!CollectionUtils.isEmpty(reportLog.getClipsLog().getFilterLogList())) {
                int index = reportLog.getClipsLog().getFilterLogList().size();
                reportLog.getClipsLog().getFilterLogList().remove(index - 1);
            }

            if (!CollectionUtils.isEmpty(reportLog.getClipsLog().getMakeupLogList())) {
                int index = reportLog.getClipsLog().getMakeupLogList().size();
                reportLog.getClipsLog().getMakeupLogList().remove(index - 1);
            }
        }
    }
}

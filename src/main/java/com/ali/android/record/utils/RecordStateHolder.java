/*
 * Keeps up to three saved snapshots of a Video and its ReportLog and writes their settings back
 * onto the live objects. Each save stores the result of ObjectCopyUtils.parcelableCopy for its
 * slot. Each restore copies only the music, magic, filter and makeup settings, plus the record
 * speed and beauty level, into the objects passed in, and does nothing when the slot was never
 * saved. restoreVideoState and restoreLogState prefer the third slot over the caller's fallback.
 * resetState clears the same fields back to defaults.
 */
package com.ali.android.record.utils;

import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.calbenor.base.util.ObjectCopyUtils;

public class RecordStateHolder {

    private Video firstVideo;
    private ReportLog firstLog;
    private Video secondVideo;
    private ReportLog secondLog;
    private Video thirdVideo;
    private ReportLog thirdLog;

    /**
     * Each save overwrites its slot, so only the latest call for that slot can be restored.
     */
    public void saveFirstState(Video video, ReportLog log) {
        firstVideo = (Video) ObjectCopyUtils.parcelableCopy(video);
        firstLog = (ReportLog) ObjectCopyUtils.parcelableCopy(log);
    }

    public void saveSecondState(Video video, ReportLog log) {
        secondVideo = (Video) ObjectCopyUtils.parcelableCopy(video);
        secondLog = (ReportLog) ObjectCopyUtils.parcelableCopy(log);
    }

    public void saveThirdState(Video video, ReportLog log) {
        thirdVideo = (Video) ObjectCopyUtils.parcelableCopy(video);
        thirdLog = (ReportLog) ObjectCopyUtils.parcelableCopy(log);
    }

    /**
     * Before saveFirstState runs, the slot is null and copyVideoSettings and copyLogSettings
     * return at once, so this call has no effect.
     */
    public void restoreFirstState(Video video, ReportLog log) {
        copyVideoSettings(firstVideo, video);
        copyLogSettings(firstLog, log);
    }

    public void restoreSecondState(Video video, ReportLog log) {
        copyVideoSettings(secondVideo, video);
        copyLogSettings(secondLog, log);
    }

    public void restoreThirdState(Video video, ReportLog log) {
        copyVideoSettings(thirdVideo, video);
        copyLogSettings(thirdLog, log);
    }

    public void restoreVideoState(Video currentVideo, Video savedVideo) {
        // The third slot wins whenever it has been saved, and savedVideo is used only while that
        // slot is still null.
        if (thirdVideo == null) {
            copyVideoSettings(savedVideo, currentVideo);
        } else {
            copyVideoSettings(thirdVideo, currentVideo);
        }
    }

    public void restoreLogState(ReportLog currentLog, ReportLog savedLog) {
        if (thirdLog == null) {
            copyLogSettings(savedLog, currentLog);
        } else {
            copyLogSettings(thirdLog, currentLog);
        }
    }

    /**
     * Nulls the feature fields and sets speed 1.0, beauty level 3 and countdown 0;
     * video.getRecord() must be non-null.
     */
    public void resetState(Video video, ReportLog log) {
        video.setFilter(null);
        video.setMagic(null);
        video.setMusic(null);
        video.setMakeup(null);
        // The countdown is reset here, but no restore method copies it back.
        video.getRecord().setSpeed(1.0f);
        video.getRecord().setBeautyLevel(3);
        video.getRecord().setCountDown(0);
        log.setClipsLog(null);
        log.setRecordLog(null);
        log.setMakeupLog(null);
        log.setMagicLog(null);
        log.setMusicLog(null);
        log.setFilterLog(null);
    }

    public static Video copyVideo(Video origin) {
        return (Video) ObjectCopyUtils.parcelableCopy(origin);
    }

    public static ReportLog copyLog(ReportLog origin) {
        return (ReportLog) ObjectCopyUtils.parcelableCopy(origin);
    }

    /**
     * Returns without changes if either side is null; if the target has no record, only the four
     * feature fields are copied.
     */
    private void copyVideoSettings(Video from, Video to) {
        if (from == null || to == null) return;
        to.setMusic(from.getMusic());
        to.setMagic(from.getMagic());
        to.setFilter(from.getFilter());
        to.setMakeup(from.getMakeup());
        if (to.getRecord() == null) {
            return;
        }
        // Only speed and beauty level come across from the record; the countdown and other record
        // fields keep their current values.
        to.getRecord().setSpeed(from.getRecord().getSpeed());
        to.getRecord().setBeautyLevel(from.getRecord().getBeautyLevel());
    }

    /**
     * Covers the same six log fields that resetState clears, so a reset followed by a restore
     * brings back the whole saved log state.
     */
    private void copyLogSettings(ReportLog from, ReportLog to) {
        if (from == null || to == null) return;
        to.setMusicLog(from.getMusicLog());
        to.setMagicLog(from.getMagicLog());
        to.setFilterLog(from.getFilterLog());
        to.setMakeupLog(from.getMakeupLog());
        to.setRecordLog(from.getRecordLog());
        to.setClipsLog(from.getClipsLog());
    }
}

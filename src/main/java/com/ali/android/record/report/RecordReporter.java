/*
 * Sends recording analytics and times a recording session as the performance track
 * "record_performance". The shared instance holds a progressReported flag. While the flag is
 * false, startRecord begins the track, and the ReportCallback it adds marks the start callback; at
 * the first positive duration it closes and reports the track and sets the flag. reset or
 * clearProgressFlag clears the flag so the next recording is timed again.
 */
package com.ali.android.record.report;

import com.ali.android.record.RecordLogger;
import com.ali.android.record.listener.RecordListenerAdapter;
import com.ali.android.record.helper2.MagicCameraController;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordAnalytics;
import com.garbeto.media.nier.report.MediaTrackInfo;
import com.calbenor.base.analytics.manager.PerformanceManager;

public class RecordReporter {

    /**
     * Created eagerly, so every caller shares the one flag.
     */
    private static RecordReporter instance = new RecordReporter();
    private boolean progressReported;

    public static RecordReporter getInstance() {
        return instance;
    }

    public void reset() {
        clearProgressFlag();
    }

    public void clearProgressFlag() {
        progressReported = false;
    }

    /**
     * Maps the integer resource type to the label sent with record start and error events, for
     * example 3 to "duet"; any code not listed gives "unknown".
     */
    private static String resTypeName(int type) {
        String name = null;
        switch (type) {
            case 1:
            name = "normal";
            break;
            case 4:
            name = "recreate";
            break;
            case 3:
            name = "duet";
            break;
            case 6:
            name = "snapshot";
            break;
            default:
            name = "unknown";
            break;
        }
        return name;
    }

    private void reportDuration(String path, long duration) {
        RecordAnalytics.reportCombineTime(path, duration);
    }

    private void reportCombineError(int errCode) {
        RecordLogger.error("Report Combine Error - (%d)", errCode);
        RecordAnalytics.reportMuxError("combine", errCode);
    }

    public void reportProcessError(int errCode) {
        RecordLogger.error("Report Process Error - (%d)", errCode);
        RecordAnalytics.reportMuxError("process", errCode);
    }

    public void reportMediaResult(MediaTrackInfo muxInfo, Video video) {
        // Nothing is sent when the mux info has no video info. Otherwise the bit rate and frame
        // rate are logged and the whole info is reported with the video.
        if (muxInfo.getVideoInfo() == null) {
            return;
        }
        RecordLogger.info("Report Media Result, resType is %d; bitRate is %d; frameRate is %d",
                video.getResType(), muxInfo.getVideoInfo().getBitRate(),
                muxInfo.getVideoInfo().getFrameRate());
        RecordAnalytics.reportSendMedia(muxInfo, video);
    }

    public void startRecord(final MagicCameraController controller, final Video video) {
        // applyVideoSettings runs in both branches. When the session is untimed, it sits between
        // beginTrack and the "start_record" event, so its cost falls inside the track.
        if (progressReported) {
            controller.applyVideoSettings(video);
        } else {
            PerformanceManager.INSTANCE.beginTrack("record_performance");
            controller.applyVideoSettings(video);
            PerformanceManager.INSTANCE.addEventName("record_performance", "start_record");
        }
        // Every call adds a new listener to the controller, bound to this video's resource type.
        controller.addListener(new ReportCallback(video.getResType()));
    }

    /**
     * Carries one resource type so that its start and error events share that label. Other record
     * and mux events go to their analytics calls without it.
     */
    private class ReportCallback extends RecordListenerAdapter {

        private final int resType;

        private ReportCallback(int resType) {
            this.resType = resType;
        }

        @Override
        public void onRecordStarted() {
            RecordAnalytics.reportRecordStart(resTypeName(resType));
            if (!progressReported) {
                PerformanceManager.INSTANCE.addEventName("record_performance", "start_callback");
            }
        }

        @Override
        public void onRecordError(int errorCode) {
            RecordAnalytics.reportRecordError(resTypeName(resType), errorCode);
        }

        @Override
        public void onMuxStart() {
            RecordAnalytics.reportMuxBegin("combine");
        }

        @Override
        public void onRecordFinished(String outputPath, String description, long durationMS) {
            reportDuration(description, durationMS);
        }

        @Override
        public void onMuxError(int errCode) {
            reportCombineError(errCode);
        }

        @Override
        public void onDurationChanged(long durationMs) {
            // The first positive duration while untimed adds the last event, then finishes and
            // reports the track and sets the flag. Later updates and recordings skip this step,
            // and a duration of 0 never closes the track.
            if (!progressReported && durationMs > 0) {
                PerformanceManager.INSTANCE.addEventName("record_performance", "progress_callback");
                PerformanceManager.INSTANCE.finishTrack("record_performance");
                PerformanceManager.INSTANCE.reportPerformance("record_performance");
                progressReported = true;
            }
        }
    }
}

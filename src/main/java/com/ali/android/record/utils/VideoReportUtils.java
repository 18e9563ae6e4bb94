/*
 * Sends summaries of a video's record and edit settings to the shared ReportCollector. Absent
 * parts are reported as "none", and an absent speed as 1.0.
 */
package com.ali.android.record.utils;

import com.ali.android.record.bean.PasterDescriptor;
import com.ali.android.record.nier.model.Video;
import com.garbeto.media.nier.report.EditInfo;
import com.garbeto.media.nier.report.RecordInfo;
import com.garbeto.media.nier.report.ReportCollector;

import java.util.List;

public class VideoReportUtils {

    /**
     * Beauty is false when there is no record info. Speed defaults to 1.0 for the same reason.
     */
    public static void reportRecord(Video video) {
        ReportCollector.getInstance().setRecord(RecordInfo.newBuilder()
                .beauty(video.getRecord() != null && video.getRecord().isBeauty())
                .filter(video.getFilter() != null ? video.getFilter().getName() : "none")
                .magic(video.getMagic() != null ? video.getMagic().getName() : "none")
                .music(video.getMusic() != null ? video.getMusic().getTitle() : "none")
                .speed(video.getRecord() != null ? video.getRecord().getSpeed() : 1.0f)
                .build());
    }

    /**
     * The effect is reported as its numeric type in text form, and pasters as their comma-joined
     * names.
     */
    public static void reportEdit(Video video) {
        ReportCollector.getInstance().setEdit(EditInfo.newBuilder()
                .effect(video.getEffect() != null ? String.valueOf(video.getEffect().getType()) : "none")
                .filter(video.getFilter() != null ? video.getFilter().getName() : "none")
                .music(video.getMusic() != null ? video.getMusic().getTitle() : "none")
                .paster(video.getPasters() != null ? joinPasterNames(video.getPasters()) : "none")
                .build());
    }

    /**
     * Joins names with commas and no spaces, for example "a,b". An empty list yields "" rather
     * than "none", since "none" is used only for a null list.
     */
    private static String joinPasterNames(List<PasterDescriptor> pasters) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < pasters.size(); i++) {
            if (i != 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(pasters.get(i).name);
        }
        return stringBuilder.toString();
    }
}

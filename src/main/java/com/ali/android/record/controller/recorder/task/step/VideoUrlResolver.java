/*
 * Picks a media item's play URL: the "SD" entry of its play-URL map, or the "BACKUP" entry when
 * there is no SD entry.
 */
package com.ali.android.record.controller.recorder.task.step;

import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.play.VideoUri;

class VideoUrlResolver {
    static String resolvePlayUrl(MGMediaInfo data) {
        VideoUri SDUrl = data.getVideo().getPlayUrls().get("SD");
        VideoUri backupUrl = SDUrl == null ? data.getVideo().getPlayUrls().get("BACKUP") : SDUrl; // SD 不存在时使用 BACKUP
        return backupUrl.getUrl();
    }
}

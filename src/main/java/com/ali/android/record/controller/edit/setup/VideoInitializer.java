/*
 * Fills in defaults on a Video before editing: non-draft types lose their music, the workspace and
 * base info are ensured, a missing volume or cover is created, the mention list is reset and an
 * output path is assigned if empty, then the video is reported.
 */
package com.ali.android.record.controller.edit.setup;

import com.ali.android.record.nier.model.Cover;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.Volume;
import com.ali.android.record.utils.VideoReportUtils;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;

public class VideoInitializer {

    public void prepareVideo(Video video, String str) {
        if (!VideoTypeUtil.isDraftType(str)) {
            video.setMusic(null);
        }
        VideoTypeUtil.ensureWorkspace(video);
        VideoTypeUtil.ensureBaseInfo(video);

        if (video.getVolume() == null) {
            video.setVolume(Volume.createDefault());
        }
        if (video.getCover() == null) {
            Cover cover = new Cover();
            cover.setImagePath(StoragePaths.newImagePath());
            // The cover frame time is 1000 only when the base info reports getDuartion above 1000;
            // a duration of 800 or a missing base info leaves it at 0.
            long imageTime = 0;
            if (video.getBaseInfo() != null && video.getBaseInfo().getDuartion() > 1000)
                imageTime = 1000;
            cover.setImageTime(imageTime);
            video.setCover(cover);
        }
        // The mention list is replaced with a new empty list on every call, drafts included.
        video.setAtUidBeans(new ArrayList<>());
        if (CollectionUtils.isEmpty(video.getVideoPath())) {
            video.setVideoPath(StoragePaths.newVideoOutputPath());
        }
        VideoReportUtils.reportRecord(video);
    }
}

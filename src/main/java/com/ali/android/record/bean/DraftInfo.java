/*
 * Builds a draft-list row from a Video, with its id taken from the video's workspace.
 */
package com.ali.android.record.bean;

import com.ali.android.record.nier.model.Video;

/**
 * A row of the draft list; id is the draft's workspace.
 */
public class DraftInfo {
    public String id;
    public String title;
    public String coverPath;
    public int resType;

    public static DraftInfo fromVideo(Video video) {
        DraftInfo info = new DraftInfo();
        info.id = video.getWorkspace();
        info.title = video.getTitle();
        info.resType = video.getResType();
        // coverPath stays null when the video has no cover.
        if (video.getCover() != null) {
            info.coverPath = video.getCover().getImagePath();
        }
        return info;
    }
}

/*
 * Returns the duration that the media file info reports for the given video path.
 */
package com.ali.android.record.utils;

import com.garbeto.media.facade.MediaFileInfo;

public class VideoDurationUtils {

    public static long getDuration(String videoPath) {
        MediaFileInfo videoFileInfo = new MediaFileInfo(videoPath);
        return videoFileInfo.getDuration();
    }
}

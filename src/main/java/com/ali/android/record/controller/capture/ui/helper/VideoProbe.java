/*
 * Reads a video's metadata once at construction and answers duration, size, rotation and a
 * screen-fitted preview size from it. When the file reports a zero width or height, the quality
 * preset's size is used instead.
 */
package com.ali.android.record.controller.capture.ui.helper;

import com.ali.android.record.utils.VideoQualityPresets;
import com.garbeto.media.nier.util.VideoSizeUtils;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.calbenor.base.util.ScreenUtils;

public class VideoProbe {

    private MediaInfo mediaInfo;
    private int defaultWidth;
    private int defaultHeight;

    public VideoProbe(String path) {
        mediaInfo = new MediaInfo(path, false);
        defaultWidth = VideoQualityPresets.selectPreset().getWidth();
        defaultHeight = VideoQualityPresets.selectPreset().getHeight();
    }

    public long getDuration() {
        return mediaInfo == null ? 0 : mediaInfo.getDurationMs();
    }

    public int getWidth() {
        if (mediaInfo == null) {
            return 0;
        }
        int width = mediaInfo.getWidth();
        // A reported width of 0 is replaced by the preset width, and getHeight does the same for
        // height.
        return width == 0 ? defaultWidth : width;
    }

    public int getHeight() {
        if (mediaInfo == null) {
            return 0;
        }
        int height = mediaInfo.getHeight();
        return height == 0 ? defaultHeight : height;
    }

    public int getRotation() {
        if (mediaInfo == null) {
            return 0;
        }
        int rotation = mediaInfo.getRotation();
        // The reported rotation is returned as is.
        return rotation == 0 ? 0 : rotation;
    }

    /**
     * Uses the raw reported size without the preset fallback, fitted by VideoSizeUtils against the
     * full screen width and height.
     */
    public int[] getPreviewSize() {
        int videoWidth = mediaInfo.getWidth();
        int videoHeight = mediaInfo.getHeight();
        return VideoSizeUtils.computeAlignedSize(
                ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(),
                videoWidth, videoHeight
        );
    }
}

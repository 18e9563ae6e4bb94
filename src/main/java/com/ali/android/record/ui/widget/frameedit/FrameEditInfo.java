/*
 * Holds the video metadata and the derived thumbnail-strip geometry for the frame editor. The
 * builder sets only path, width, height and duration, so the frame fields stay 0 until resize
 * computes them from a frame height in dp and a pixels-per-millisecond scale. Views then size the
 * strip from thumbnailsCount, frameWidth and superfluousWith.
 */
package com.ali.android.record.ui.widget.frameedit;

import com.calbenor.base.util.ScreenUtils;

import java.beans.ConstructorProperties;

public class FrameEditInfo {
    private String videoPath;
    private int videoWidth;
    private int videoHeight;
    private long videoDur;
    private int frameHeight;
    private int frameWidth;
    private int thumbnailsCount;
    /**
     * Pixel width of the final, partial thumbnail; 0 when the strip length divides evenly into
     * frames.
     */
    private int superfluousWith;

    @ConstructorProperties({"videoPath", "videoWidth", "videoHeight", "videoDur", "frameHeight", "frameWidth",
            "thumbnailsCount", "superfluousWith"})
    FrameEditInfo(String videoPath, int videoWidth, int videoHeight, long videoDur, int frameHeight, int frameWidth,
                  int thumbnailsCount, int superfluousWith) {
        this.videoPath = videoPath;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoDur = videoDur;
        this.frameHeight = frameHeight;
        this.frameWidth = frameWidth;
        this.thumbnailsCount = thumbnailsCount;
        this.superfluousWith = superfluousWith;
    }

    public static FrameEditInfoBuilder builder() {
        return new FrameEditInfoBuilder();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getVideoDur() {
        return videoDur;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getThumbnailsCount() {
        return thumbnailsCount;
    }

    public int getSuperfluousWith() {
        return superfluousWith;
    }

    /**
     * Converts the frame height from dp to px, keeps the video aspect ratio for the frame width,
     * and splits the strip length into whole frames plus a remainder. For example, 720x1280 video
     * where dpToPx gives 80 px: frameWidth = 80*720/1280 = 45. Then 10000 ms at 0.1 px/ms gives a
     * 1000 px strip: 22 whole frames, remainder 10, thumbnailsCount 23.
     */
    public void resize(int frameHeight, float pixelsPerMs) {
        this.frameHeight = ScreenUtils.dpToPx(frameHeight);
        // videoHeight must be set to a nonzero value through the builder before resize is called.
        this.frameWidth = (int) (this.frameHeight * (float) videoWidth / videoHeight);
        // The strip length is truncated to int before the integer division, and a frameWidth of 0
        // would throw ArithmeticException.
        this.thumbnailsCount = (int)(videoDur * pixelsPerMs) / this.frameWidth;
        this.superfluousWith = (int)(videoDur * pixelsPerMs) % this.frameWidth;
        // A partial final frame still needs its own thumbnail, so it is counted as one more.
        if (this.superfluousWith != 0) {
            this.thumbnailsCount ++;
        }
    }

    /**
     * Only path, width, height and duration have setters; the geometry fields are passed to the
     * constructor as their default 0.
     */
    public static class FrameEditInfoBuilder {
        private String videoPath;
        private int videoWidth;
        private int videoHeight;
        private long videoDur;
        private int frameHeight;
        private int frameWidth;
        private int thumbnailsCount;
        private int superfluousWith;

        FrameEditInfoBuilder() {}

        public FrameEditInfoBuilder videoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        public FrameEditInfoBuilder videoDur(long videoDur) {
            this.videoDur = videoDur;
            return this;
        }

        public FrameEditInfoBuilder videoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }

        public FrameEditInfo build() {
            return new FrameEditInfo(videoPath, videoWidth, videoHeight, videoDur, frameHeight, frameWidth,
                    thumbnailsCount, superfluousWith);
        }

        public FrameEditInfoBuilder videoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        @Override
        public String toString() {
            return "FrameEditInfo.FrameEditInfoBuilder(videoPath=" + videoPath + ", videoWidth=" + videoWidth + ", videoHeight=" + videoHeight
                    + ", videoDur=" + videoDur + ", frameHeight=" + frameHeight + ", frameWidth=" + frameWidth + ", thumbnailsCount=" + thumbnailsCount
                    + ", superfluousWith=" + superfluousWith + ")";
        }
    }
}

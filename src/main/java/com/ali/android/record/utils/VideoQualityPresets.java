/*
 * Picks the encoder size and bitrate from the screen width, then turns the choice into VideoConfig
 * objects for preview and encoding. selectPreset makes the shared decision. createPreviewParams
 * prefers an online preview config when one is present. createEncodeParams keeps the caller's
 * render size and takes only the preset's bitrate.
 */
package com.ali.android.record.utils;

import com.garbeto.media.config.VideoConfig;
import com.calbenor.base.util.ScreenUtils;

import java.beans.ConstructorProperties;

// 按屏幕宽度选择录制编码参数
public class VideoQualityPresets {

    public static class EncodeParams {
        private int width;
        private int height;
        private int bitRate;

        @ConstructorProperties({"width", "height", "bitRate"})
        public EncodeParams(int width, int height, int bitRate) {
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getBitRate() {
            return bitRate;
        }
    }

    /**
     * Only 1080-wide screens choose between the two 720x1280 entries; the other entries each match
     * one width band.
     */
    private static final EncodeParams hdHighBitratePreset = new EncodeParams(720, 1280, 6000);
    static final EncodeParams hdPreset = new EncodeParams(720, 1280, 4000);
    private static final EncodeParams qhdPreset = new EncodeParams(540, 960, 3500);
    private static final EncodeParams fwvgaPreset = new EncodeParams(480, 854, 3000);
    static final EncodeParams nhdPreset = new EncodeParams(360, 640, 2000);

    public static EncodeParams selectPreset() {
        int screenWidth = ScreenUtils.getScreenWidth();

        // For example, width 1080 or more gives 720x1280 at 6000 or 4000, depending on
        // BitrateSettings. Width 720 gives 540x960 at 3500, width 480 gives 480x854 at 3000, and
        // anything narrower gives 360x640 at 2000.
        if (screenWidth >= 1080) {
            return BitrateSettings.isHighBitrateEnabled() ? hdHighBitratePreset : hdPreset;
        } else if (screenWidth >= 720) {
            return qhdPreset;
        } else if (screenWidth >= 480) {
            return fwvgaPreset;
        } else {
            return nhdPreset;
        }
    }

    public static VideoConfig createPreviewParams() {
        VideoConfig.Builder builder = new VideoConfig.Builder();
        RecordOnlineConfig.Preview previewConfig = RecordOnlineConfig.getPreview();
        // A present online config replaces size and bitrate together; the preset is used only when
        // it is null.
        if (previewConfig != null) {
            builder.setSize(previewConfig.getWidth(), previewConfig.getHeight()).setBitRate(previewConfig.getBitRate());
        } else {
            EncodeParams params = selectPreset();
            builder.setSize(params.getWidth(), params.getHeight()).setBitRate(params.getBitRate());
        }
        return builder.build();
    }

    public static VideoConfig createEncodeParams(int renderW, int renderH) {
        VideoConfig.Builder builder = new VideoConfig.Builder();
        EncodeParams params = selectPreset();
        // The render size wins over the preset size; only the bitrate comes from the preset.
        builder.setSize(renderW, renderH).setBitRate(params.getBitRate());
        return builder.build();
    }
}

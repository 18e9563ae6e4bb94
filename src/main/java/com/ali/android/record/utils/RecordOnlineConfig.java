/*
 * Reads the recording config JSON from online config once and falls back to a built-in default
 * when that fails. For the current device it answers whether recording is forbidden and which
 * preview size and bitrate to use. A device is named "BRAND-MODEL" and matched by substring
 * against the config strings. All state is static, is loaded lazily by the first query, and is
 * never reloaded after that.
 */
package com.ali.android.record.utils;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.util.CollectionUtils;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

public class RecordOnlineConfig {
    /**
     * Once true, loadConfig returns at once, so the config fetched first holds for the life of the
     * process.
     */
    private static boolean initialized = false;
    private static Config config = null;

    /**
     * Fallback entry: a comma-separated device list, then width, height and bitRate in constructor
     * order.
     */
    private static List<Preview> defaultPreviews = Collections.singletonList(
            new Preview("alps-Aqua T4,orange-C5303,motorola-XT1056,motorola-XT1060,Sony-C5302,motorola-XT1052,motorola-XT1058,motorola-XT1030,motorola-XT1060,motorola-XT1080", 400, 768, 2800));

    private static void loadConfig() {
        if (!initialized) {
            String configs = OnlineConfig.getRecordConfig();
            config = null;
            try {
                // A parse failure is logged and leaves config null. A null result, as from empty
                // input, also falls through to the default below.
                config = new Gson().fromJson(configs, Config.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (config == null) {
                config = new Config(defaultPreviews, "samsung-SM-T231");
            }

            initialized = true;
        }
    }

    private static String getDeviceModel() {
        return Build.BRAND + "-" + Build.MODEL;
    }

    /**
     * Matching is by substring of the forbidden string, not by whole comma-separated entries.
     */
    public static boolean isForbidden() {
        loadConfig();
        return config != null && !TextUtils.isEmpty(config.forbidden) && config.forbidden.contains(getDeviceModel());
    }

    /**
     * Returns null for forbidden devices. Otherwise it returns the first listed preview that
     * matches the device, after adjustPreview has clamped that entry in place.
     */
    public static Preview getPreview() {
        loadConfig();
        if (isForbidden()) {
            return null;
        }
        if (config != null && !CollectionUtils.isEmpty(config.previews)) {
            for (Preview preview : config.previews) {
                if (adjustPreview(preview) && preview.brandModel.contains(getDeviceModel())) {
                    return preview;
                }
            }
        }
        return null;
    }

    /**
     * Returns true only for a non-null preview whose list contains this device. It rewrites the
     * shared Preview object. A size larger than the hd preset takes the hd width, height and
     * bitrate. A size below the nhd preset takes the nhd width and height. A size between the two
     * keeps its dimensions and has its bitrate clamped into the nhd..hd bitrate range.
     */
    private static boolean adjustPreview(Preview preview) {
        if (preview != null && preview.brandModel.contains(getDeviceModel())) {
            if (preview.width <= VideoQualityPresets.hdPreset.getWidth() &&
                    preview.height <= VideoQualityPresets.hdPreset.getHeight()) {
                if (preview.width >= VideoQualityPresets.nhdPreset.getWidth() &&
                        preview.height >= VideoQualityPresets.nhdPreset.getHeight()) {
                    if (preview.bitRate > VideoQualityPresets.hdPreset.getBitRate()) {
                        preview.bitRate = VideoQualityPresets.hdPreset.getBitRate();
                    } else if (preview.bitRate < VideoQualityPresets.nhdPreset.getBitRate()) {
                        preview.bitRate = VideoQualityPresets.nhdPreset.getBitRate();
                    }
                } else {
                    preview.width = VideoQualityPresets.nhdPreset.getWidth();
                    preview.height = VideoQualityPresets.nhdPreset.getHeight();
                    preview.bitRate = VideoQualityPresets.hdPreset.getBitRate();
                }
            } else {
                preview.width = VideoQualityPresets.hdPreset.getWidth();
                preview.height = VideoQualityPresets.hdPreset.getHeight();
                preview.bitRate = VideoQualityPresets.hdPreset.getBitRate();
            }
            return true;
        }
        return false;
    }

    @Getter
    public static class Config implements Serializable {
        private static final long serialVersionUID = 5127535959416867816L;

        /**
         * Parsed by Gson from the JSON keys "previews" and "forbidden".
         */
        public List<Preview> previews;
        public String forbidden;

        @ConstructorProperties({"previews", "forbidden"})
        public Config(List<Preview> previews, String forbidden) {
            this.previews = previews;
            this.forbidden = forbidden;
        }
    }

    @Getter
    public static class Preview implements Serializable {
        private static final long serialVersionUID = 5432614147270948132L;

        private String brandModel;
        private int width;
        private int height;
        private int bitRate;

        @ConstructorProperties({"brandModel", "width", "height", "bitRate"})
        public Preview(String brandModel, int width, int height, int bitRate) {
            this.brandModel = brandModel;
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
        }
    }

}

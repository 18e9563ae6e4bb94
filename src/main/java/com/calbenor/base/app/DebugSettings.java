/*
 * Getters and setters for debug options, each stored in SpUtil under its own key and read fresh on
 * every call with no caching. Unset values read as an empty string, false or -1, except for the
 * image arguments, which have their own defaults. Two setters also rewrite the channel values kept
 * by ChannelManager.
 */
package com.calbenor.base.app;

import com.calbenor.base.util.SpUtil;

public class DebugSettings {

    public static void setDebugFeedUrl(String url) {
        SpUtil.putString("debug_feed_url", url);
    }

    public static String getDebugFeedUrl() {
        return SpUtil.getString("debug_feed_url", "");
    }

    public static void setDebugShowFeedRecInfo(boolean b) {
        SpUtil.putBoolean("debug_show_feed_rec_info", Boolean.valueOf(b));
    }

    public static boolean isDebugShowFeedRecInfo() {
        return SpUtil.getBoolean("debug_show_feed_rec_info", Boolean.valueOf(false));
    }

    public static void setDebugFeedUnderWater(int underWater) {
        SpUtil.putInt("debug_feed_under_water", underWater);
    }

    public static int getDebugFeedUnderWater() {
        // Returns -1 until a value has been stored.
        return SpUtil.getInt("debug_feed_under_water", -1);
    }

    public static void setDebugCountry(String countryCode) {
        SpUtil.putString("debug_country", countryCode);
    }

    public static String getDebugCountry() {
        return SpUtil.getString("debug_country", "");
    }

    public static void setDoNotInitThirdPlatform(boolean doNotInit) {
        SpUtil.putBoolean("debug_do_not_init_third_platform", Boolean.valueOf(doNotInit));
    }

    public static boolean isDoNotInitThirdPlatform() {
        return SpUtil.getBoolean("debug_do_not_init_third_platform", Boolean.valueOf(false));
    }

    public static void setSaveRecordVideo(boolean saveRecordVideo) {
        SpUtil.putBoolean("debug_save_record_video", Boolean.valueOf(saveRecordVideo));
    }

    public static boolean isSaveRecordVideo() {
        return SpUtil.getBoolean("debug_save_record_video", Boolean.valueOf(false));
    }

    public static void setPlayerCoreType(int playerTYpe) {
        SpUtil.putInt("debug_player_core_type", playerTYpe);
    }

    public static int getPlayerCoreType() {
        // Returns -1 until a player core type has been stored.
        return SpUtil.getInt("debug_player_core_type", -1);
    }

    public static void setLongVideoRecord(boolean mode) {
        SpUtil.putBoolean("debug_long_video_record", Boolean.valueOf(mode));
    }

    public static boolean isLongVideoRecord() {
        return SpUtil.getBoolean("debug_long_video_record", Boolean.valueOf(false));
    }

    public static void setUseMusicChannel(boolean userMusicChannel) {
        SpUtil.putBoolean("use_music_channel", Boolean.valueOf(userMusicChannel));
        // Also rewrites the stored channels: true gives "others"/"musician" and false gives
        // "gp"/"gp", replacing whatever initChannel chose.
        ChannelManager.setMusicianChannel(userMusicChannel);
    }

    public static boolean isUseMusicChannel() {
        return SpUtil.getBoolean("use_music_channel", Boolean.valueOf(false));
    }

    /**
     * 音乐人渠道，指定具体的子渠道，为空时使用 gp
     *
     * @param subChannel 子渠道
     */
    public static void setMusicSubChannel(String subChannel) {
        // A non-empty sub-channel is stored with channel id "gp"; an empty one resets both values
        // to "gp".
        ChannelManager.setSubChannelOrGp(subChannel);
    }

    /**
     * 指定图片参数
     *
     * @param index 参数索引
     * @param imgArgs 图像参数，如：/quality,Q_88/sharpen,150/bright,30/format,webp
     */
    public static void setDebugImgArgs(int index, String imgArgs) {
        // Each index has its own key, made from the prefix and the decimal index, for example
        // "debug_img_args2" for index 2.
        SpUtil.putString("debug_img_args" + index, imgArgs);
    }

    /**
     * 获取索引对应的图片参数
     *
     * @param index 参数索引
     */
    public static String getDebugImgArgs(int index) {
        // 初始默认值：index 为 0 时为空，其他为 /quality,Q_88/sharpen,150/bright,30/format,webp
        return SpUtil.getString("debug_img_args" + index, index == 0 ? "" : "/quality,Q_88/sharpen,150/bright,30/format,webp");
    }

    /**
     * 是否弹出Toast，来展示Http响应结果，仅用于调试
     */
    public static void setToastHttpResponse(boolean toast) {
        SpUtil.putBoolean("debug_toast_http_response_b", Boolean.valueOf(toast));
    }

    public static boolean isToastHttpResponse() {
        return SpUtil.getBoolean("debug_toast_http_response_b", Boolean.valueOf(false));
    }

    /**
     * 设置调试用的上传 host
     */
    public static void setDebugUploadHost(String url) {
        // The getter returns an empty string until a host is stored.
        SpUtil.putString("debug_upload_host", url);
    }

    public static String getDebugUploadHost() {
        return SpUtil.getString("debug_upload_host", "");
    }

}

/*
 * Keeps process-wide app, device and user settings behind static accessors. Values live in two
 * places. Some are volatile static fields held only in memory, and many of these are filled lazily
 * from the platform or AndroidUtil the first time a getter finds them empty. Others are keyed
 * entries read and written through PrefsStore, which stores ints, longs and booleans as strings.
 * PrefsStore.init and initEnvironment call the package-private setters during startup, so the lazy
 * paths mostly cover earlier reads or failed lookups. Client and session IDs are created on first
 * read and saved back, under a lock with a second check.
 */
package com.calbenor.base.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;

import java.util.UUID;

/**
 * 手机系统版本号
 * 手机品牌
 * 手机型号
 * 设备id
 * 应用名称
 * 应用版本
 * 地域
 */
public class AppSettings {

    /**
     * Empty means not loaded yet. getAppVersion then queries the package manager, and
     * PrefsStore.loadPackageInfo sets it at startup.
     */
    private static volatile String appVersion = "";
    /**
     * Starts at the same literal that getChannel falls back to, so callers see that value before
     * startup sets the app label.
     */
    private static volatile String channel = "VMate";
    private static volatile String pushRegistrationId = "";
    private static volatile String deviceId = "";
    private static volatile String packageName = "video.alibaba.mage.show.tube";
    private static volatile String regionCode = "";
    private static volatile String countryCode = "";
    private static volatile String deviceUuid = "";
    private static volatile String installReferrer = "";
    private static volatile String screenResolution = "";
    /**
     * Memory only, so it reads false again in every new process until setPrivacyAgreed runs.
     */
    private static volatile boolean privacyAgreed = false;
    private static volatile String buildTag = "";
    /**
     * Written through setFirstTimestamp, which unboxes a Long into this primitive, so it holds 0
     * until set.
     */
    private static volatile long firstTimestamp = 0L;
    private static volatile long lastLaunchTime = 0L;
    private static volatile int keyboardHeight = 0;
    private static volatile int badgeUpdateDelay = 0;
    private static volatile boolean foreground = false;
    private static volatile boolean coldStart = false;
    private static volatile boolean adsEnabled = true;
    private static volatile boolean debugBuild = false;
    private static volatile String walletToken = "";
    private static volatile String deviceLabel = "";
    private static volatile String advertisingId = "";
    /**
     * -1 marks "not loaded"; getVersionCode returns a fixed fallback while it stays -1.
     */
    private static volatile int versionCode = -1;
    private static volatile int retryCount = 0;
    private static volatile String deviceSerial = "";

    static void setAppVersion(String version) {
        AppSettings.appVersion = version;
    }

    public static String getAppVersion() {
        // The lookup runs only while the field is empty. It sets versionCode as a side effect,
        // which is the only way getVersionCode gets a real value outside startup.
        try {
            if (CollectionUtils.isEmpty(appVersion)) {
                Context context = AppContext.getAppContext();
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                setAppVersion(packageInfo.versionName);
                setVersionCode(packageInfo.versionCode);
                // If the package reports no usable version name, the field is set to an empty
                // string. Because it stays empty, the next call queries the package manager again.
                if (CollectionUtils.isEmpty(appVersion)) {
                    setAppVersion("");
                }
            }
        } catch (Exception e) {
            // Any failure, such as no app context yet or the package not being found, returns a
            // fixed fallback without caching it. A later call therefore retries, and versionCode
            // stays -1.
            return "1.0.26";
        }
        return appVersion;
    }
    static void setVersionCode(int code){ versionCode = code; }

    /**
     * Never triggers a lookup itself; call getAppVersion first, or rely on startup, to replace the
     * -1 sentinel.
     */
    public static int getVersionCode() {
        if (versionCode == -1) {
            return 525;
        }
        return versionCode;
    }

    static void setChannel(String chan) {
        AppSettings.channel = chan;
    }

    /**
     * The fallback is returned but not written back, so the field keeps whatever empty value was
     * set.
     */
    public static String getChannel() {
        if (CollectionUtils.isEmpty(channel)) {
            return "VMate";
        }
        return channel;
    }


    static void setPackageName(String pkg) {
        AppSettings.packageName = pkg;
    }

    /**
     * Same pattern as getChannel: the fallback literal is returned without changing the field.
     */
    public static String getPackageName() {
        if (CollectionUtils.isEmpty(packageName)) {
            return "video.alibaba.mage.show.tube";
        }
        return packageName;
    }


    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The field is assigned before DeviceIdManager.refreshIfNeeded runs, so a read of
     * getPushRegistrationId during that refresh sees the new value. initEnvironment calls this
     * with an encrypted advertising ID.
     */
    public static void setPushRegistrationId(String registrationId) {
        pushRegistrationId = registrationId;
        DeviceIdManager.refreshIfNeeded();
    }

    public static String getPushRegistrationId() {
        return pushRegistrationId;
    }

    public static String getBrand() {
        return Build.BRAND;
    }


    public static String getModel() {
        return Build.MODEL;
    }

    static void setInstallReferrer(String referrer) {
        AppSettings.installReferrer = referrer;
    }

    /**
     * Fetched from AndroidUtil.getAndroidId on first read and cached. If that returns an empty
     * value, nothing sticks and the next call fetches again. Without a lock, two threads may both
     * fetch, and the last write wins.
     */
    public static String getDeviceUuid() {
        if (CollectionUtils.isEmpty(deviceUuid)) {
            deviceUuid = AndroidUtil.getAndroidId();
        }
        return deviceUuid;
    }


    public static String getInstallReferrer() {
        // Turns anything CollectionUtils counts as empty into an empty string before returning.
        // PrefsStore.loadScreenResolution resets the field to empty at each start.
        if (CollectionUtils.isEmpty(installReferrer)) {
            installReferrer = "";
        }
        return installReferrer;
    }

    static void setDeviceId(String id) {
        AppSettings.deviceId = id;
    }

    /**
     * Lazily filled from AndroidUtil.getMacAddress; initEnvironment also sets it eagerly through
     * setDeviceId.
     */
    public static String getDeviceId() {
        if (CollectionUtils.isEmpty(deviceId)) {
            deviceId = AndroidUtil.getMacAddress();
        }
        return deviceId;
    }

    static void setRegionCode(String regionCode) {
        AppSettings.regionCode = regionCode;
    }

    /**
     * Lazily filled from AndroidUtil.getOperatorName, the same source initEnvironment uses for
     * setRegionCode.
     */
    public static String getRegionCode() {
        if (CollectionUtils.isEmpty(regionCode)) {
            regionCode = AndroidUtil.getOperatorName();
        }
        return regionCode;
    }

    public static void setCountryCode(String countryCode) {
        AppSettings.countryCode = countryCode;
    }

    public static String getCountryCode() {
        // In a debug app context, a non-empty override from DebugSettings wins and is not cached,
        // so clearing the override brings back the real value on the next call.
        if (AppContext.isDebug()) {
            String simcountry = DebugSettings.getDebugCountry();
            if (!CollectionUtils.isEmpty(simcountry)) {
                return simcountry;
            }
        }
        // Otherwise the value set at startup is used, or AndroidUtil.getCountryCode fills it on
        // first read.
        if (CollectionUtils.isEmpty(countryCode)) {
            countryCode = AndroidUtil.getCountryCode();
        }
        return countryCode;
    }


    public static void setLanguageUser(String language) {
        // The key is listed in PrefsStore's KEYS, so it is written through SpUtil rather than the
        // in-memory map.
        PrefsStore.putString("LanguageUser", language);
    }


    public static String getLanguageUser() {
        return PrefsStore.getStringOrDefault("LanguageUser", "");
    }

    /**
     * Writes the same key UtdidHelper reads, so a value set here replaces one generated there.
     */
    public static void setUtdid(String utdid) {
        PrefsStore.putString("utdid", utdid);
    }

    public static String getUtdid() {
        // UtdidHelper returns the stored value, or creates and stores one on first use.
        return UtdidHelper.getUtdid();
    }

    private static void saveClientId(String clientId) {
        PrefsStore.putString("clientid", clientId);
    }

    public static String getClientId() {
        // The first read happens without the lock. Only when it is empty does the thread lock,
        // read again and create, so two racing threads end with one saved UUID instead of two
        // different ones.
        String cid = PrefsStore.getString("clientid");
        if (CollectionUtils.isEmpty(cid)) {
            // The monitor is the interned string literal, shared with any other code that
            // synchronizes on the same literal.
            synchronized ("clientid") {
                cid = PrefsStore.getString("clientid");
                if (CollectionUtils.isEmpty(cid)) {
                    // A random type-4 UUID in its 36-character text form, saved through PrefsStore
                    // and returned.
                    cid = UUID.randomUUID().toString();
                    saveClientId(cid);
                }
            }
        }
        return cid;
    }


    public static void setServerOnline(boolean online) {
        PrefsStore.putBoolean("serverOnline", online);
    }

    public static boolean isServerOnline() {
        // Reads true until a value is stored, because getBoolean uses the default only when no
        // string is found.
        return PrefsStore.getBoolean("serverOnline", true);
    }

    public static void setEditCoverHint(boolean b) {
        PrefsStore.putBoolean("edit_cover_hint", b);
    }

    public static boolean isEditCoverHint() {
        return PrefsStore.getBoolean("edit_cover_hint", false);
    }

    public static boolean isUseMageShowImg() {
        return PrefsStore.getBoolean("use_mage_show_img", false);
    }


    public static void saveSessionId(String sessionId) {
        PrefsStore.putString("gSessionId", sessionId);
    }

    /**
     * Same double-checked pattern as getClientId, with the ID built by
     * AnalyticsUtils.createTimestampId.
     */
    public static String getSessionId() {
        String sid = PrefsStore.getString("gSessionId");
        if (CollectionUtils.isEmpty(sid)) {
            synchronized ("gSessionId") {
                sid = PrefsStore.getString("gSessionId");
                if (CollectionUtils.isEmpty(sid)) {
                    sid = AnalyticsUtils.createTimestampId();
                    saveSessionId(sid);
                }
            }
        }
        return sid;
    }


    static void setScreenResolution(String screenResolution) {
        AppSettings.screenResolution = screenResolution;
    }

    /**
     * The format is width, an asterisk, then height: a 1080 by 2340 screen gives "1080*2340".
     * PrefsStore schedules the same computation when the app is idle; this covers reads before
     * then.
     */
    public static String getScreenResolution() {
        if (CollectionUtils.isEmpty(screenResolution)) {
            screenResolution = ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight();
        }
        return screenResolution;
    }

    public static void setLocationLatLon(String str) {
        PrefsStore.putString("location_lat_lon", str);
    }

    public static void setSharePlatformOrder(String str) {
        PrefsStore.putString("share_platform_order", str);
    }

    public static String getSharePlatformOrder() {
        return PrefsStore.getStringOrDefault("share_platform_order", "");
    }

    public static void setLaunchCount(int count) {
        // PrefsStore.putInt stores the decimal text and getLaunchCount parses it back, returning 0
        // when nothing is stored.
        PrefsStore.putInt("launch_count", count);
    }

    public static int getLaunchCount() {
        return PrefsStore.getInt("launch_count", 0);
    }

    public static void setAppShortcutMark(String value) {
        PrefsStore.putString("app_shortcut_mark", value);
    }

    public static String getAppShortcutMark() {
        return PrefsStore.getStringOrDefault("app_shortcut_mark", "");
    }


    public static void setUgcEnterHomeTimes(int value) {
        PrefsStore.putInt("ugc_enter_home_times", value);
    }

    public static int getUgcEnterHomeTimes() {
        return PrefsStore.getInt("ugc_enter_home_times", 0);
    }

    public static void setUgcHomeRecordClick(boolean record) {
        PrefsStore.putBoolean("ugc_home_record_click", record);
    }

    public static boolean isUgcHomeRecordClick() {
        return PrefsStore.getBoolean("ugc_home_record_click", false);
    }

    public static void setUgcRecreateClick(boolean record) {
        PrefsStore.putBoolean("ugc_recreate_click", record);
    }

    public static boolean isUgcRecreateClick() {
        return PrefsStore.getBoolean("ugc_recreate_click", false);
    }

    public static void setLauncherBadgerCount(int count) {
        PrefsStore.putInt("launcher_badger_count", count);
    }

    public static int getLauncherBadgerCount() {
        return PrefsStore.getInt("launcher_badger_count", 0);
    }

    public static boolean isPrivacyAgreed() {
        // Memory only, unlike the privacy choices below, which go through PrefsStore.
        return privacyAgreed;
    }

    public static void setPrivacyAgreed(boolean agreed) {
        privacyAgreed = agreed;
    }

    public static void setPrivacyFollow(int follow) {
        PrefsStore.putInt("privacy_follow", follow);
    }

    public static int getPrivacyFollow() {
        return PrefsStore.getInt("privacy_follow", 0);
    }

    public static void setPrivacyDownload(int download) {
        PrefsStore.putInt("privacy_download", download);
    }

    public static int getPrivacyDownload() {
        return PrefsStore.getInt("privacy_download", 0);
    }

    public static void setPrivacyWalletHint(boolean hint) {
        PrefsStore.putBoolean("privacy_wallet_hint", hint);
    }

    public static boolean isPrivacyWalletHint() {
        // Defaults to true until a value is stored; the other guide flags with a true default
        // behave the same way.
        return PrefsStore.getBoolean("privacy_wallet_hint", true);
    }

    public static void setGcmToken(String gcmToken) {
        PrefsStore.putString("gcm_token", gcmToken);
    }

    public static String getGcmToken() {
        return PrefsStore.getStringOrDefault("gcm_token", "");
    }

    public static void setFriendSource(String friendSource) {
        PrefsStore.putString("friend_source", friendSource);
    }

    /**
     * Read with a default of 0. It pairs with the last-shown timestamp below, which is stored as a
     * long.
     */
    public static int getGuestEditShowCount() {
        return PrefsStore.getInt("guest_edit_show_count", 0);
    }

    public static void setGuestEditShowCount(int count) {
        PrefsStore.putInt("guest_edit_show_count", count);
    }

    public static long getGuestEditShowLastTimestamp() {
        return PrefsStore.getLong("guest_edit_show_last_timestamp", 0);
    }

    public static void setGuestEditShowLastTimestamp(long guestEditShowLastTimestamp) {
        PrefsStore.putLong("guest_edit_show_last_timestamp", guestEditShowLastTimestamp);
    }

    public static int getLocationShowCount() {
        return PrefsStore.getInt("location_show_count", 0);
    }

    public static void setLocationShowCount(int count) {
        PrefsStore.putInt("location_show_count", count);
    }

    public static boolean isUserInfoMusicianGuideRecord() {
        return PrefsStore.getBoolean("user_info_musician_guide_record", true);
    }

    public static void setUserInfoMusicianGuideRecord(boolean record) {
        PrefsStore.putBoolean("user_info_musician_guide_record", record);
    }

    public static boolean isUserInfoMusicianGuideUpload() {
        return PrefsStore.getBoolean("user_info_musician_guide_upload", true);
    }

    public static void setUserInfoMusicianGuideUpload(boolean upload) {
        PrefsStore.putBoolean("user_info_musician_guide_upload", upload);
    }

    public static boolean isHomeFeedMusicianGuideRecord() {
        return PrefsStore.getBoolean("home_feed_musician_guide_record", true);
    }


    public static void setHomeFeedWalletRecordGuide(boolean record) {
        PrefsStore.putBoolean("home_feed_wallet_record_guide", record);
    }

    public static boolean isHomeFeedWalletRecordGuide() {
        return PrefsStore.getBoolean("home_feed_wallet_record_guide", true);
    }

    public static void setHomeFeedMusicianGuideRecord(boolean record) {
        PrefsStore.putBoolean("home_feed_musician_guide_record", record);
    }


    public static void setNoticeReadTime(long time) {
        PrefsStore.putLong("notice_read_time", time);
    }

    public static long getNoticeReadTime() {
        return PrefsStore.getLong("notice_read_time", 0);
    }

    public static void setUnnamedPref(String value) {
        PrefsStore.putString("", value);
    }

    public static String getUnnamedPref() {
        return PrefsStore.getStringOrDefault("", "");
    }

    public static void setKeyboardHeight(int height) {
        keyboardHeight = height;
    }

    public static int getKeyboardHeight() {
        return keyboardHeight;
    }


    public static void setBuildTag(String buildTag) {
        AppSettings.buildTag = buildTag;
    }

    public static String getBuildTag() {
        return buildTag;
    }

    /**
     * The argument is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public static void setFirstTimestamp(Long firstTimestamp) {
        AppSettings.firstTimestamp = firstTimestamp;
    }

    public static Long getFirstTimestamp() {
        // Boxes the stored primitive; returns 0 until a timestamp is set.
        return firstTimestamp;
    }


    public static long getLastLaunchTime() {
        // Memory only, with a package-private setter; 0 until set.
        return lastLaunchTime;
    }

    static void setLastLaunchTime(long lastLaunchTime) {
        AppSettings.lastLaunchTime = lastLaunchTime;
    }

    public static void setApiEncrypt(boolean apiEncrypt) {
        PrefsStore.putBoolean("api_encrypt", apiEncrypt);
    }

    public static boolean isDevBuild() {
        // A substring test on the version name, so "2.1.0-dev" counts as a dev build. This can
        // trigger the package lookup. If that lookup fails, the fallback version contains neither
        // "dev" nor "test", so both checks return false.
        return getAppVersion().contains("dev");
    }

    public static boolean isTestBuild() {
        return getAppVersion().contains("test");
    }

    public static boolean isGuideFeedPlay() {
        return PrefsStore.getBoolean("guide_feed_play", true);
    }

    public static void setGuideFeedPlay(boolean guideFeedPlay) {
        PrefsStore.putBoolean("guide_feed_play", guideFeedPlay);
    }


    public static void setNoticePlusMsg(int plusMsg) {
        PrefsStore.putInt("notice_plus_msg", plusMsg);
    }

    public static int getNoticePlusMsg() {
        return PrefsStore.getInt("notice_plus_msg", 0);
    }


    public static void setBadgeTime(long badgeTime) {
        PrefsStore.putLong("badge_time", badgeTime);
    }

    public static long getBadgeTime() {
        return PrefsStore.getLong("badge_time", 0);
    }


    /**
     * Memory only and 0 until set; the parameter name gives the unit as milliseconds.
     */
    public static void setBadgeUpdateDelay(int delayMillis) {
        badgeUpdateDelay = delayMillis;
    }

    public static int getBadgeUpdateDelay() {
        return badgeUpdateDelay;
    }

    public static boolean isGuideFirstLaunch() {
        return PrefsStore.getBoolean("guide_first_launch", true);
    }

    public static void setGuideFirstLaunch(boolean guideFirstLaunch) {
        PrefsStore.putBoolean("guide_first_launch", guideFirstLaunch);
    }


    public static void setGuidePlayExit(boolean guidePlayExit) {
        PrefsStore.putBoolean("guide_play_exit", guidePlayExit);
    }

    public static boolean isGuidePlayExit() {
        return PrefsStore.getBoolean("guide_play_exit", true);
    }

    public static void setGuideNextPlay(boolean guideNextPlay) {
        PrefsStore.putBoolean("guide_next_play", guideNextPlay);
    }

    public static boolean isGuideNextPlay() {
        return PrefsStore.getBoolean("guide_next_play", true);
    }

    public static boolean isForeground() {
        // This and the following memory-only flags reset with the process: foreground and cold
        // start start false, ads enabled starts true.
        return foreground;
    }
    public static void setForeground(boolean foreground) {
        AppSettings.foreground = foreground;
    }


    public static void setAdsEnabled(boolean adsEnabled) {
        AppSettings.adsEnabled = adsEnabled;
    }

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    public static boolean isSeedDialog() {
        return PrefsStore.getBoolean("seed_dialog", false);
    }

    public static void setSeedDialog(boolean seedDialog) {
        PrefsStore.putBoolean("seed_dialog", seedDialog);
    }

    public static boolean isWalletFloat() {
        return PrefsStore.getBoolean("wallet_float", false);
    }

    public static void setWalletFloat(boolean walletFloat) {
        PrefsStore.putBoolean("wallet_float", walletFloat);
    }

    public static void setHomeRequestCount(long requestCount) {
        PrefsStore.putLong("home_request_count", requestCount);
    }

    public static long getHomeRequestCount() {
        // Defaults to 1 rather than 0 when nothing is stored.
        return PrefsStore.getLong("home_request_count", 1);
    }

    public static void setRewardVerifyH5(String rewardVerifyH5) {
        PrefsStore.putString("reward_verify_h5", rewardVerifyH5);
    }

    public static String getRewardVerifyH5() {
        return PrefsStore.getStringOrDefault("reward_verify_h5", "");
    }


    public static boolean isColdStart() {
        return coldStart;
    }

    public static void setColdStart(boolean coldStart) {
        AppSettings.coldStart = coldStart;
    }

    public static boolean isDebugBuild() {
        return debugBuild;
    }

    public static void setDebugBuild(boolean debugBuild) {
        AppSettings.debugBuild = debugBuild;
    }

    /**
     * Held only in memory, starting empty, with no lazy fill.
     */
    public static String getWalletToken() {
        return walletToken;
    }

    public static void setWalletToken(String walletToken) {
        AppSettings.walletToken = walletToken;
    }
    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static void setAdvertisingId(String advertisingId) {
        AppSettings.advertisingId = advertisingId;
    }

    public static String getDeviceLabel() {
        return deviceLabel;
    }

    public static void setDeviceLabel(String deviceLabel) {
        AppSettings.deviceLabel = deviceLabel;
    }

    public static void setRetryCount(int retryCount) {
        AppSettings.retryCount = retryCount;
    }

    public static int getRetryCount() {
        return retryCount;
    }
    public static String getDeviceSerial() {
        // Lazily filled from AndroidUtil.getImei and cached; an empty result is fetched again on
        // the next call.
        if (CollectionUtils.isEmpty(deviceSerial)) {
            deviceSerial = AndroidUtil.getImei();
        }
        return deviceSerial;
    }
}

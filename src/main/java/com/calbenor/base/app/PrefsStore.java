/*
 * Offers a string key-value store with typed helpers, and runs startup setup. Each key found in
 * KEYS_SET is written and read through SpUtil. Any other key goes to a map in a lazily created
 * singleton, so it lasts only as long as the process. Typed puts turn values into strings (decimal
 * numbers, and "yes" or empty for booleans), and typed gets parse them back, using the default
 * only when no string is found. init loads package data into AppSettings. initEnvironment prepares
 * directories, the channel, device values, the client ID, the upgrade check and the advertising
 * ID.
 */
package com.calbenor.base.app;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.network.AesCipher;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrefsStore {
    private static final String KEY_UTD_ID = "utdid";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final String KEY_LANGUAGE_USER = "LanguageUser";
    private static final String KEY_APP_SHORTCUT_MARK = "app_shortcut_mark";
    private static final String KEY_LAUNCHER_BADGER_COUNT = "launcher_badger_count";
    private static final String KEY_OLD_APP_VERSION = "old_app_ver";
    private static final String KEY_LOCATION_LAT_LON = "location_lat_lon";
    private static final String KEY_SHARE_PLATFORM_ORDER = "share_platform_order";
    private static final String KEY_SERVER_ONLINE = "serverOnline";
    private static final String KEY_UGC_RECREATE_CLICK = "ugc_recreate_click";
    private static final String KEY_UGC_HOME_RECORD_CLICK = "ugc_home_record_click";
    private static final String KEY_UGC_ENTER_HOME_TIMES = "ugc_enter_home_times";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_GUEST_EDIT_SHOW_COUNT = "guest_edit_show_count";
    private static final String KEY_GUEST_EDIT_SHOW_LAST_TS = "guest_edit_show_last_timestamp";
    private static final String KEY_SESSION_ID = "gSessionId";
    private static final String KEY_PRIVACY_FOLLOW = "privacy_follow";
    private static final String KEY_PRIVACY_WALLET_HINT = "privacy_wallet_hint";
    private static final String KEY_PRIVACY_DOWNLOAD = "privacy_download";
    private static final String KEY_GCM_TOKEN = "gcm_token";
    private static final String KEY_API_ENCRYPT = "api_encrypt";
    private static final String KEY_MG_ROOT = "gMgPathRoot";
    private static final String KEY_FILE_ROOT = "gFilePathRoot";
    private static final String KEY_CACHE_ROOT = "gCachePathRoot";
    private static final String KEY_FRIEND_SOURCE = "friend_source";
    private static final String KEY_NOTICE_READ_TIME = "notice_read_time";
    private static final String KEY_LOCATION_SHOW_COUNT = "location_show_count";
    private static final String KEY_NOTICE_PLUS_MESSAGE = "notice_plus_msg";
    private static final String KEY_BADGE_TIME = "badge_time";
    private static final String KEY_GUIDE_FIRST_LAUNCH = "guide_first_launch";
    private static final String KEY_GUIDE_FEED_PLAY = "guide_feed_play";
    private static final String KEY_GUIDE_PLAY_EXIT = "guide_play_exit";
    private static final String KEY_SEED_DIALOG = "seed_dialog";
    private static final String KEY_WALLET_FLOAT = "wallet_float";
    private static final String KEY_USER_INFO_MUSICIAN_GUIDE_RECORD = "user_info_musician_guide_record";
    private static final String KEY_USER_INFO_MUSICIAN_GUIDE_UPLOAD = "user_info_musician_guide_upload";
    private static final String KEY_HOME_FEED_MUSICIAN_GUIDE_RECORD = "home_feed_musician_guide_record";
    private static final String KEY_HOME_REQUEST_COUNT = "home_request_count";
    private static final String KEY_GUIDE_NEXT_PLAY = "guide_next_play";
    private static final String KEY_REWARD_VERIFY_H5 = "reward_verify_h5";
    private static final String KEY_MISSION_TODAY_TS = "mission_today_ts";
    private static final String KEY_UNNAMED = "";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile PrefsStore instance = null;
    /**
     * These keys are routed to SpUtil. A key missing here is kept only in memory, so a new stored
     * setting needs its key listed.
     */
    private static final String[] KEYS = {KEY_UTD_ID, KEY_CLIENT_ID, KEY_LANGUAGE_USER, KEY_APP_SHORTCUT_MARK, KEY_LAUNCHER_BADGER_COUNT, KEY_OLD_APP_VERSION, KEY_LOCATION_LAT_LON, KEY_SHARE_PLATFORM_ORDER, KEY_SERVER_ONLINE, KEY_UGC_RECREATE_CLICK, KEY_UGC_HOME_RECORD_CLICK, KEY_UNNAMED, KEY_UGC_ENTER_HOME_TIMES, KEY_LAUNCH_COUNT, KEY_GUEST_EDIT_SHOW_COUNT, KEY_GUEST_EDIT_SHOW_LAST_TS, KEY_SESSION_ID, KEY_PRIVACY_FOLLOW, KEY_PRIVACY_WALLET_HINT, KEY_PRIVACY_DOWNLOAD, KEY_GCM_TOKEN, KEY_API_ENCRYPT, KEY_MG_ROOT, KEY_FILE_ROOT, KEY_CACHE_ROOT, KEY_FRIEND_SOURCE, KEY_NOTICE_READ_TIME, KEY_LOCATION_SHOW_COUNT, KEY_NOTICE_PLUS_MESSAGE, KEY_BADGE_TIME, KEY_GUIDE_FIRST_LAUNCH, KEY_GUIDE_FEED_PLAY, KEY_GUIDE_PLAY_EXIT, KEY_SEED_DIALOG, KEY_WALLET_FLOAT, KEY_USER_INFO_MUSICIAN_GUIDE_RECORD, KEY_USER_INFO_MUSICIAN_GUIDE_UPLOAD, KEY_HOME_FEED_MUSICIAN_GUIDE_RECORD, "home_feed_wallet_record_guide", "edit_cover_hint", KEY_HOME_REQUEST_COUNT, KEY_GUIDE_NEXT_PLAY, KEY_REWARD_VERIFY_H5, KEY_MISSION_TODAY_TS};
    /**
     * Filled by the static block below. Static initializers run in source order, so KEYS is ready
     * when it is copied.
     */
    private static final HashSet<String> KEYS_SET = new HashSet<>();
    private Map<String, String> gSPCache = new ConcurrentHashMap<>();


    private PrefsStore() {
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * locked check stops two threads from each creating one.
     */
    private static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }


    public static void init() {
        // Package data is loaded first, so AppSettings holds the version, channel and package name
        // before screen data is scheduled.
        PrefsStore.getInstance().loadPackageInfo();
        PrefsStore.getInstance().loadScreenResolution();
    }

    public static void initEnvironment() {

        // Directories come first, and StoragePaths.initDirectories saves the root paths into
        // PrefsStore before anything else reads them.
        StoragePaths.initDirectories();
        ChannelManager.initChannel();

        // These eager values overwrite anything the lazy AppSettings getters may have cached from
        // the same sources.
        AppSettings.setCountryCode(AndroidUtil.getCountryCode());
        AppSettings.setRegionCode(AndroidUtil.getOperatorName());
        AppSettings.setDeviceId(AndroidUtil.getMacAddress());

        // Called for its side effect of creating and saving a client ID on first start.
        AppSettings.getClientId();
        AppUpgradeHelper.checkAppUpgrade();

        try {
            // The advertising ID lookup blocks, so this method needs to run off the main thread.
            // The ID is encrypted with AesCipher and passed on as the push registration ID. Only
            // the three listed exceptions are caught; others propagate to the caller.
            AppSettings.setPushRegistrationId(AesCipher.encrypt(AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getAppContext()).getId()));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
    }

    private void loadPackageInfo() {
        Context context = AppContext.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            AppSettings.setAppVersion(info.versionName);
            AppSettings.setVersionCode(info.versionCode);
            // The channel is the string behind the application's label resource.
            AppSettings.setChannel(context.getResources().getString(info.applicationInfo.labelRes));
            AppSettings.setPackageName(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadScreenResolution() {
        AppSettings.setInstallReferrer("");

        // Measuring waits until AppContext reports idle; AppSettings.getScreenResolution computes
        // the same value if it is read before then.
        AppContext.runWhenIdle(() -> {
            AppSettings.setScreenResolution(ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());
        });
    }

    static {
        KEYS_SET.addAll(Arrays.asList(KEYS));
    }

    public static void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public static void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    public static void putBoolean(String key, boolean value) {
        // True is stored as "yes" and false as an empty string; getBoolean accepts "yes" in any
        // letter case.
        putString(key, value ? "yes" : "");
    }

    public static void putString(String key, String value) {
        // Values that CollectionUtils treats as empty are replaced with an empty string before
        // storing.
        if (CollectionUtils.isEmpty(value)) {
            value = "";
        }

        if (KEYS_SET.contains(key)) {
            SpUtil.putString(key, value);
        } else {
            getInstance().gSPCache.put(key, value);
        }

    }


    /**
     * The default applies only when nothing is stored. A stored string that is not a decimal int
     * propagates NumberFormatException.
     */
    public static int getInt(String key, int defaultValue) {
        String strVal = getString(key);
        return strVal != null ? Integer.parseInt(strVal) : defaultValue;
    }

    static long getLong(String key, long defaultValue) {
        String strVal = getString(key);
        return strVal != null ? Long.parseLong(strVal) : defaultValue;
    }

    static boolean getBoolean(String key, boolean defaultValue) {
        String strVal = getString(key);
        // Any stored string other than "yes" reads as false, including the empty string putBoolean
        // writes for false.
        return strVal != null ? strVal.equalsIgnoreCase("yes") : defaultValue;
    }


    public static String getString(String key) {
        // Returns null when the key is absent: SpUtil is given null as its default, and the map
        // returns null for a missing key.
        if (KEYS_SET.contains(key)) {
            return SpUtil.getString(key, null);
        } else {
            return getInstance().gSPCache.get(key);
        }
    }
    public static String getStringOrDefault(String key, String defaultValue) {
        String ret = getString(key);
        // Unlike getString, this also returns the default when the stored value is empty.
        return !CollectionUtils.isEmpty(ret) ? ret : defaultValue;
    }

}

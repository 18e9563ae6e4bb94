/*
 * refresh fetches the config asynchronously. update stores it in the static field and as JSON in
 * SpUtil, and passes the reward-verify H5 setting to AppSettings. Getters read through getConfig,
 * which falls back to an empty Data object, so no getter ever sees a null config. Several getters
 * turn zero values into defaults, or 0/1 flags into booleans.
 */
package com.calbenor.base.manager.onlineconfig;

import com.alibaba.fastjson.JSON;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.model.bean.OnlineConfigResponse;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.SpUtil;

import java.util.List;

/**
 * The settings the server hands out at /gateway/settings/v1/config, kept in SpUtil across starts.
 * Until a config is stored every getter gives its default.
 */
public class OnlineConfig {
    private static final String KEY = "online_config";
    /**
     * The cached parsed config, guarded by the class lock in getConfig and update and replaced
     * whole rather than changed.
     */
    private static OnlineConfigResponse.Data config;

    private static synchronized OnlineConfigResponse.Data getConfig() {
        if (config == null) {
            try {
                // When nothing usable is stored, parsing fails or gives null. Either way the empty
                // Data below is cached, and the stored string is not read again.
                config = JSON.parseObject(SpUtil.getString(KEY, ""), OnlineConfigResponse.Data.class);
            } catch (Exception ignored) {
            }
            if (config == null) {
                config = new OnlineConfigResponse.Data();
            }
        }
        return config;
    }

    /**
     * Keeps the data of a status-0 answer; any other answer is ignored.
     */
    public static synchronized void update(OnlineConfigResponse response) {
        if (response != null && response.getStatus() == 0 && response.getData() != null) {
            config = response.getData();
            // Storing the JSON lets the next process start use this config before any refresh
            // returns.
            SpUtil.putString(KEY, JSON.toJSONString(config));
            AppSettings.setRewardVerifyH5(config.getRewardVerifyH5());
        }
    }

    public static void refresh() {
        // Only onSuccess is overridden, so a failed request changes nothing and the previous
        // config stays in use.
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/settings/v1/config"), null, new ResponseCallback<OnlineConfigResponse>() {
            @Override
            public void onSuccess(OnlineConfigResponse response) {
                update(response);
            }
        });
    }

    public static boolean isPreload() {
        return getConfig().getPreload() == 1;
    }

    public static int getFeedUnderWater() {
        int underWater = getConfig().getFeedUnderWater();
        // Zero, a negative number or a missing field means 6; for example 0 gives 6 and 4 gives 4.
        return underWater > 0 ? underWater : 6;
    }

    public static int getFeedPageSize() {
        int pageSize = getConfig().getFeedPageSize();
        return pageSize > 0 ? pageSize : 10;
    }

    public static String getFeedDomain() {
        OnlineConfigResponse.Domain domain = getConfig().getDomain();
        // Null when the config has no domain block, so callers must handle a missing feed domain.
        return domain == null ? null : domain.getFeed();
    }

    public static int getFixedImgWidth() {
        return getConfig().getFixedImgWidth();
    }

    public static int getEncryLevel() {
        return getConfig().getEncryLevel();
    }

    public static List<String> getEncryPList() {
        return getConfig().getEncryPList();
    }

    public static boolean isWalletSecure() {
        return getConfig().isWalletSecure();
    }

    public static boolean isUseDnsImgMageShow() {
        return getConfig().getUseDnsImgMageShow() == 1;
    }

    public static boolean isVideoDnsDetectEnabled() {
        return getConfig().getUseDnsVideoMageShow() == 1;
    }

    public static boolean isNewCore() {
        return getConfig().getNewCore() == 1;
    }

    public static String getSelectQualityByNetwork() {
        return getConfig().getSelect_quality_by_network();
    }

    public static String getRecordConfig() {
        return getConfig().getRecordConfig();
    }

    public static String getApolloPreload() {
        return getConfig().getApollo_preload();
    }
}

/*
 * Builds a new map of request parameters on each call: user and mage ids, network type and subtype
 * labels, local time, session id, and k1. k1 holds the device serial encrypted by
 * AesCipher.encrypt. When the serial is empty, k1 is an empty string and encryption is skipped.
 */
package com.calbenor.base.analytics;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.TimeUtils;
import com.calbenor.base.util.network.AesCipher;
import com.calbenor.base.util.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {

    public static Map<String, String> buildCommonParams() {
        HashMap<String, String> commonParams = new HashMap<>();

        commonParams.put("user_id", AnalyticsUtils.getUserId());
        commonParams.put("mage_id", AnalyticsUtils.getMageId());
        commonParams.put("access", NetworkUtils.getNetworkTypeLabel(AppContext.getAppContext()));
        commonParams.put("access_subtype", NetworkUtils.getNetworkSubtypeName(AppContext.getAppContext()));
        commonParams.put("local_time", TimeUtils.currentDateTimeString());
        commonParams.put("session_id", AppSettings.getSessionId());
        String deviceSerial = AppSettings.getDeviceSerial();
        commonParams.put("k1", CollectionUtils.isEmpty(deviceSerial) ? "" : AesCipher.encrypt(deviceSerial));

        return commonParams;
    }
}

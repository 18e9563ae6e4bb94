/*
 * Builds the parameter set sent with API requests and the User-Agent string. getCommonParams
 * returns a new RequestParams on each call, filled from AppSettings, ChannelManager,
 * DeviceIdManager, NetworkUtils and the login state. It also carries a timestamp plus a value
 * encrypted from the utdid and that timestamp.
 */
package com.calbenor.base.net;

import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.ChannelManager;
import com.calbenor.base.app.DeviceIdManager;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.network.AesCipher;
import com.calbenor.base.util.network.NetworkUtils;

public class CommonParams {

    /**
     * A sentinel value that marks the User-Agent as not yet built.
     */
    private static String userAgent = "not set yet";

    public static String getUserAgent() {
        // The string is rebuilt while it is empty or still holds the sentinel. After the first
        // successful build it is cached for the life of the process, so later version changes are
        // not picked up.
        if (CollectionUtils.isEmpty(userAgent) || "not set yet".equals(userAgent)) {
            userAgent = "Mage;" + AppSettings.getAppVersion() + ";Android;" + AppSettings.getOsVersion();
        }
        return userAgent;
    }

    public static RequestParams getCommonParams() {
        RequestParams params = new RequestParams();
        params.putParam("utdid", AppSettings.getUtdid());
        params.putParam("app", AppSettings.getChannel());
        params.putParam("pkg", AppSettings.getPackageName());
        params.putParam("vn", AppSettings.getAppVersion());
        params.putInt("vc", AppSettings.getVersionCode());
        params.putParam("osver", AppSettings.getOsVersion());
        params.putParam("ctype", "android");
        params.putParam("gaid", AppSettings.getPushRegistrationId());
        params.putParam("brand", AppSettings.getBrand());
        params.putParam("model", AppSettings.getModel());
        params.putParam("location", AppSettings.getInstallReferrer());
        // Login state is read at call time, so parameters built before and after a login differ.
        boolean isLoggedIn = ServiceRegistry.getUserManager().isLoggedIn();
        params.putParam("login", isLoggedIn ? "1" : "0");
        params.putParam("ip", NetworkUtils.getLocalIpAddress(true));
        // 网络类型
        params.putParam("network", NetworkUtils.getNetworkTypeLabel(AppContext.getAppContext()));
        // 签名sn
        String ts = String.valueOf(System.currentTimeMillis());
        params.putParam("ts", ts);
        // sn is derived from the same ts value sent beside it, so the two must come from one call.
        // For example, ts "1700000000000" makes sn the encryption of the utdid followed by those
        // digits.
        String sn = AesCipher.encrypt(AppSettings.getUtdid() + ts);
        params.putParam("sn", sn);
        params.putParam("channel", ChannelManager.getChannelId());
        params.putParam("sub_channel", ChannelManager.getSubChannel());
        params.putParam("mac", AppSettings.getDeviceId());
        params.putParam("isp", AppSettings.getRegionCode());
        params.putParam("country", AppSettings.getCountryCode());
        params.putParam("lang", AppSettings.getLanguageUser());
        params.putParam("andid", AppSettings.getDeviceUuid());
        params.putParam("devId", DeviceIdManager.getDeviceId());
        return params;
    }


}

/*
 * Sends asynchronous wallet requests through HttpClient and delivers results to the caller's
 * ResponseCallback. fetchWalletInfo posts a token parameter, and fetchBalancePage sends no
 * parameters.
 */
package com.calbenor.android.wallet.api;

import com.calbenor.android.wallet.bean.BalancePageResponse;
import com.calbenor.android.wallet.bean.WalletResponse;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.CollectionUtils;

public class WalletApi {

    public static void fetchWalletInfo(String token, ResponseCallback<WalletResponse> callback) {
        RequestParams params = new RequestParams();
        // A token that CollectionUtils reports as empty is sent as an empty string, so the
        // parameter is always present.
        params.putParam("token", CollectionUtils.isEmpty(token) ? "" : token);
        HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/activity/v1/info"), params, callback);
    }

    public static void fetchBalancePage(ResponseCallback<BalancePageResponse> callback) {
        // The OnlineConfig flag chooses buildHttpsUrl over buildUrl; the path, null params and
        // callback are the same in both branches.
        if (OnlineConfig.isWalletSecure()) {
            HttpClient.requestCommonAsync(UrlConfig.buildHttpsUrl("/gateway/activity/v1/balancePage"), null, callback);
        } else {
            HttpClient.requestCommonAsync(UrlConfig.buildUrl("/gateway/activity/v1/balancePage"), null, callback);
        }
    }
}

/*
 * Starts asynchronous image downloads and hands the raw byte stream to the caller. When DNS
 * detection is enabled by online config or the app setting, requests to the image host are sent to
 * an IPv4 address resolved by NetworkDetector, and the original Host header is kept. The first
 * reported network error turns the online-config route off for the rest of the process.
 */
package com.calbenor.base.net;

import com.calbenor.base.analytics.performance.AnalyticsReporter;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.net.detect.NetworkDetector;
import com.calbenor.base.net.policy.HttpPolicyFactory;
import com.calbenor.base.net.policy.MGHttpType;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.network.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ImageRequest {

    /**
     * Set once and never cleared, so after one reported image error isDetectEnabled stays false
     * until the process restarts.
     */
    private static boolean errorReported = false;

    static Call requestImage(String url, ResponseCallback<InputStream> responseHandler) {
        Request request = new Request.Builder().url(url).build();
        // The rewrite still happens after an error if AppSettings.isUseMageShowImg() is true,
        // because that flag is checked independently of errorReported.
        boolean useMage = isDetectEnabled() || AppSettings.isUseMageShowImg();
        if (useMage) {
            String host = request.url().host();
            if (!CollectionUtils.isEmpty(host) && host.equalsIgnoreCase("img.media.example")) {
                // 图片域名直接请求解析出的IP，Host头保留原域名
                String ip = NetworkDetector.resolveHost(host);
                // The URL is rewritten only when resolution yields an IPv4 literal; otherwise the
                // request goes to the host name unchanged.
                if (NetworkUtils.isIpv4Address(ip)) {
                    url = url.replace(host, ip);
                    request = new Request.Builder().url(url).header("host", host).build();
                }
            }
        }

        Call call = HttpPolicyFactory.getCallFactory(MGHttpType.IMAGE).newCall(request);
        // Captures the possibly rewritten URL, so error reports show the IP form when the rewrite
        // happened.
        final String requestUrl = url;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                responseHandler.onError(e);
                reportNetworkError(requestUrl, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.body() != null) {
                    // The stream is handed over without closing the response, so the callback must
                    // consume and close it. The callback runs on OkHttp's thread.
                    responseHandler.onSuccess(response.body().byteStream());
                } else {
                    responseHandler.onError(new IOException("body is null"));
                }
            }
        });
        return call;
    }

    private static void reportNetworkError(String url, IOException e) {
        if (e != null) {
            String errorMsg = e.toString();
            // Cancelled calls and failures while the device has no network are not reported and do
            // not set errorReported.
            if ((CollectionUtils.isEmpty(errorMsg) || !errorMsg.contains("Canceled")) && NetworkUtils.isNetworkAvailable()) {
                AnalyticsReporter.reportHttpImageError(url, e.toString());
                errorReported = true;
            }
        }
    }

    public static boolean isDetectEnabled() {
        // Both conditions are needed: the online switch must be on and no image error may have
        // been reported yet.
        return OnlineConfig.isUseDnsImgMageShow() && !ImageRequest.errorReported;
    }

}

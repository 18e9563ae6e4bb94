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

import okhttp3.aa;
import okhttp3.e;
import okhttp3.f;
import okhttp3.y;

public class ImageRequest {

    private static boolean errorReported = false;

    static e requestImage(String url, ResponseCallback<InputStream> responseHandler) {
        y request = new y.a_2().a(url).a();
        boolean useMage = isDetectEnabled() || AppSettings.isUseMageShowImg();
        if (useMage) {
            String host = request.a().g();
            if (!CollectionUtils.isEmpty(host) && host.equalsIgnoreCase("img.media.example")) {
                // 图片域名直接请求解析出的IP，Host头保留原域名
                String ip = NetworkDetector.resolveHost(host);
                if (NetworkUtils.isIpv4Address(ip)) {
                    url = url.replace(host, ip);
                    request = new y.a_2().a(url).a("host", host).a();
                }
            }
        }

        e call = HttpPolicyFactory.getCallFactory(MGHttpType.IMAGE).a(request);
        final String requestUrl = url;
        call.a(new f() {
            @Override
            public void a(e call, IOException e) {
                responseHandler.onError(e);
                reportNetworkError(requestUrl, e);
            }

            @Override
            public void a(e call, aa response) {
                if (response.h() != null) {
                    responseHandler.onSuccess(response.h().d());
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
            if ((CollectionUtils.isEmpty(errorMsg) || !errorMsg.contains("Canceled")) && NetworkUtils.isNetworkAvailable()) {
                AnalyticsReporter.reportHttpImageError(url, e.toString());
                errorReported = true;
            }
        }
    }

    public static boolean isDetectEnabled() {
        return OnlineConfig.isUseDnsImgMageShow() && !ImageRequest.errorReported;
    }

}

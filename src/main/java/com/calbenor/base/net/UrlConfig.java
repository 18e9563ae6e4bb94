/*
 * Chooses the production or staging endpoint for each service from AppSettings.isServerOnline().
 * Every URL, host and port passes through ServerSettings, which receives the chosen default.
 */
package com.calbenor.base.net;

import com.calbenor.base.app.AppSettings;

import java.util.Random;

public class UrlConfig {

    public static String getBaseUrl() {
        return ServerSettings.url(isOnlineServer() ? "http://api.service.example" : "http://api.staging.example");
    }

    public static String getHttpsBaseUrl() {
        return getBaseUrl().replace("http", "https");
    }

    public static String buildUrl(String apiName) {
        return getBaseUrl() + apiName;
    }

    public static String buildHttpsUrl(String httpsApiName) {
        return getHttpsBaseUrl() + httpsApiName;
    }

    public static boolean isOnlineServer() {
        return AppSettings.isServerOnline();
    }

    public static void setOnlineServer(boolean flag) {
        AppSettings.setServerOnline(flag);
    }

    public static String getHost() {
        return ServerSettings.host(isOnlineServer() ? "lc2.service.example" : "203.0.113.10");
    }

    public static int getPort() {
        // Production uses port 8026 and staging uses 3000, each passed through
        // ServerSettings.socketPort.
        return ServerSettings.socketPort(isOnlineServer() ? 8026 : 3000);
    }

    public static String getGatewayPath() {
        return "gateway";
    }

    public static String getAvatarUploadUrl() {
        // nextInt(4) + 1 gives 1 to 4, so production uploads are spread over upload01 to upload04.
        // Staging always uses the single staging base.
        String url = "http://upload0" + (new Random().nextInt(4) + 1) + ".service.example";
        url = isOnlineServer() ? url : "http://api.staging.example";
        return ServerSettings.url(url + "/upload/v1/avatar/upload");
    }

    public static String getMusicianUrl() {
        return ServerSettings.url(isOnlineServer() ? "http://h5.service.example/musician" : "http://h5.staging.example/musician");
    }
}

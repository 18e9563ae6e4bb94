/*
 * Checks whether backend endpoints answer and caches DNS results for the image and video hosts.
 * Reachability checks send a GET through HttpNetwork and count only status 204 as success. Host
 * lookups return a cached IP string, or an empty string while a background lookup fills the cache.
 * runChecks queues a host refresh, limited to once per 30 seconds, and a reachability report,
 * limited to once per 5 minutes. These and resolveHost's lookups share one single-thread executor,
 * so they run one at a time.
 */
package com.calbenor.base.net.detect;

import com.calbenor.base.analytics.performance.AnalyticsReporter;
import com.calbenor.base.net.ServerSettings;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.log.Logger;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkDetector {


    private static final String[] probeUrls = new String[]{"http://www.google.com/generate_204", "http://clients1.google.com/generate_204", "http://clients3.google.com/generate_204", "http://www.google-analytics.com/generate_204"};
    /**
     * Epoch milliseconds of the last report and of the last DNS refresh; the initial 0 lets the
     * first runChecks do both.
     */
    private static long lastFullCheck = 0L;
    private static long lastQuickCheck = 0L;
    private static Map<String, String> hostCache = new ConcurrentHashMap<>();
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public NetworkDetector() {

    }


    public static boolean checkUploadReachable() {
        String probeUrl = ServerSettings.url("http://upload01.service.example/generate_204");
        // Any other status, and -1 for a failed request, counts as unreachable.
        return NetworkDetector.probeStatus(probeUrl) == 204;
    }

    public static boolean checkApiReachable() {
        String probeUrl = ServerSettings.url("http://api.service.example/gateway/detect");
        return NetworkDetector.probeStatus(probeUrl) == 204;
    }

    public static void runChecks() {
        executor.execute(() -> {
            NetworkDetector.probeHosts();
            NetworkDetector.reportPerformance();
        });
    }

    public static String resolveImageHost() {
        return NetworkDetector.resolveHost(ServerSettings.host("img.service.example"));
    }

    public static String resolveVideoHost() {
        return NetworkDetector.resolveHost(ServerSettings.host("video.service.example"));
    }

    private static void reportPerformance() {
        long now = System.currentTimeMillis();
        // With lastFullCheck at 1,000,000 ms, a call at 1,200,000 is skipped, and one at 1,300,000
        // or later runs.
        if (now >= lastFullCheck + 300000L) {
            boolean first = NetworkDetector.checkApiReachable();
            // The timestamp is taken after the probe, so lastFullCheck - now is the probe's
            // duration in milliseconds.
            lastFullCheck = System.currentTimeMillis();
            // These read the cache, so each host reports an empty string until a lookup for it has
            // succeeded.
            String imgHost = NetworkDetector.resolveHost(ServerSettings.host("img.service.example"));
            String hvcHost = NetworkDetector.resolveHost(ServerSettings.host("video.service.example"));
            AnalyticsReporter.reportServiceDetect(first, lastFullCheck - now, imgHost, hvcHost);
        }
    }

    private static void probeHosts() {
        long now = System.currentTimeMillis();
        if (now >= lastQuickCheck + 30000L) {
            lastQuickCheck = now;
            resolveHostAddress(ServerSettings.host("img.service.example"));
            resolveHostAddress(ServerSettings.host("video.service.example"));
        }
    }

    /**
     * Returns -1 when opening the URL or reading the status throws; any opened response is
     * disconnected either way.
     */
    private static int probeStatus(String path) {
        int statusCode = -1;
        NetworkClient.NetworkResponse conn = null;

        try {
            NetworkClient client = new HttpNetwork();
            conn = client.open(path);
            statusCode = conn.getResponseCode();
        } catch (Throwable ex) {
            Logger.error("detectNetwork error" + ex.toString());
        } finally {

            if (conn != null) {
                conn.disconnect();
            }

        }

        return statusCode;
    }

    public static String resolveHost(String host) {
        String resolved;
        // A miss returns "" at once and queues a lookup on the executor, so later calls get the
        // address after that lookup succeeds.
        if (hostCache.containsKey(host)) {
            resolved = hostCache.get(host);
        } else {
            executor.execute(() -> resolveHostAddress(host));
            resolved = "";
        }

        return resolved;
    }

    public static String resolveHostAddress(String host) {
        String resolved = "";

        try {
            resolved = InetAddress.getByName(host).getHostAddress();
        } catch (Throwable t) {
            t.printStackTrace();
            return resolved;
        }

        // Only non-empty results are stored; a failed lookup stores nothing, so the host is looked
        // up again on the next miss.
        if (!CollectionUtils.isEmpty(resolved)) {
            hostCache.put(host, resolved);
        }

        return resolved;

    }
}

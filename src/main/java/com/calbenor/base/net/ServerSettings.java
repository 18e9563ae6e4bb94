/*
 * Looks up a key first in the system properties, then in the properties loaded once from assets.
 * When both are missing or empty, it falls back to the caller's value. The url, host and
 * socketPort helpers all derive from the single mage.server value, so setting it redirects HTTP
 * and socket traffic together.
 */
package com.calbenor.base.net;

import android.content.Context;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The settings shared with the replacement server (assets/server.properties): the host:port that
 * the server hosts named in the code are pointed at, and the keys of the HTTP body, string and
 * socket ciphers. A system property of the same name overrides a value; without a value the
 * caller's own constant is used.
 */
public final class ServerSettings {
    private static final String SERVER = "mage.server";
    private static Properties properties;

    private ServerSettings() {
    }

    public static String get(String key, String fallback) {
        String value = System.getProperty(key);
        if (value == null) {
            value = load().getProperty(key);
        }
        return value == null || value.isEmpty() ? fallback : value;
    }

    public static byte[] bytes(String key, byte[] fallback) {
        String value = get(key, null);
        // The value's text becomes raw UTF-8 bytes with no further decoding.
        return value == null ? fallback : value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The url with its scheme, host and port replaced by http://host:port of the setting, e.g.
     * "http://api.service.example/gateway/x" becomes "http://localhost:18080/gateway/x".
     */
    public static String url(String url) {
        String server = get(SERVER, null);
        if (server == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return "http://" + server + (path < 0 ? "" : url.substring(path));
    }

    /** The host of the setting (without its port), or the given one. */
    public static String host(String host) {
        String server = get(SERVER, null);
        // The setting is expected as host:port; for example "localhost:18080" gives "localhost".
        return server == null ? host : server.substring(0, server.lastIndexOf(':'));
    }

    /**
     * The socket server listens on the port after the HTTP one.
     */
    public static int socketPort(int port) {
        String server = get(SERVER, null);
        // For example "localhost:18080" gives 18081; a port that is not numeric throws
        // NumberFormatException.
        return server == null ? port : Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)) + 1;
    }

    private static synchronized Properties load() {
        if (properties != null) {
            return properties;
        }
        Properties loaded = new Properties();
        Context context = AppContext.getAppContext();
        if (context == null) {
            // Without a context nothing is cached, so a later call made once the app context
            // exists loads the file.
            return loaded;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open("server.properties");
            loaded.load(in);
        } catch (IOException ignored) {
        } finally {
            IoUtils.closeQuietly(in);
        }
        // A missing asset still caches an empty set, so the file is tried only once per process.
        properties = loaded;
        return loaded;
    }
}

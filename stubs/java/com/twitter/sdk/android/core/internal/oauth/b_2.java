// Stand-in for Twitter Kit's OAuth 1.0a header builder (not served by any registry): an HMAC-SHA1 signed Authorization header as RFC 5849 gives it.
package com.twitter.sdk.android.core.internal.oauth;

import android.util.Base64;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.internal.a.f;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class b_2 {
    public String a(TwitterAuthConfig config, TwitterAuthToken token, String callback, String method, String url,
            Map<String, String> postParams) {
        Map<String, String> oauth = new TreeMap<>();
        if (callback != null) {
            oauth.put("oauth_callback", callback);
        }
        oauth.put("oauth_consumer_key", config.a());
        oauth.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
        if (token != null) {
            oauth.put("oauth_token", token.b);
        }
        oauth.put("oauth_version", "1.0");

        URI uri = URI.create(url);
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> p : oauth.entrySet()) {
            pairs.add(enc(p.getKey()) + "=" + enc(p.getValue()));
        }
        if (uri.getRawQuery() != null) {
            for (String part : uri.getRawQuery().split("&")) {
                int eq = part.indexOf('=');
                pairs.add(enc(dec(eq < 0 ? part : part.substring(0, eq))) + "=" + (eq < 0 ? "" : enc(dec(part.substring(eq + 1)))));
            }
        }
        if (postParams != null) {
            for (Map.Entry<String, String> p : postParams.entrySet()) {
                pairs.add(enc(p.getKey()) + "=" + enc(p.getValue()));
            }
        }
        Collections.sort(pairs);
        String baseUrl = uri.getScheme().toLowerCase() + "://" + uri.getRawAuthority().toLowerCase() + uri.getRawPath();
        String base = method.toUpperCase() + "&" + enc(baseUrl) + "&" + enc(String.join("&", pairs));
        String key = enc(config.b()) + "&" + enc(token == null ? "" : token.c);
        oauth.put("oauth_signature", sign(key, base));

        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> p : oauth.entrySet()) {
            if (header.length() > 6) {
                header.append(", ");
            }
            header.append(enc(p.getKey())).append("=\"").append(enc(p.getValue())).append('"');
        }
        return header.toString();
    }

    private static String enc(String s) {
        return s == null ? "" : f.c(s);
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String sign(String key, String base) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

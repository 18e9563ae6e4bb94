/*
 * Null-tolerant string helpers for substring extraction, flags, capitalizing, compact number
 * formatting and query-string parsing into maps.
 */
package com.calbenor.base.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StringUtils {

    /**
     * Returns the part of str from start (included) up to end (excluded), or up to the end of str
     * when end does not follow; null when start is absent.
     */
    public static String substringBetween(String str, String start, String end) {
        if (str == null || start == null || end == null) {
            return null;
        }
        int from = str.indexOf(start);
        if (from < 0) {
            return null;
        }
        // The end search starts after the start marker: for "a[b]c" with "[" and "]", from is 1
        // and to is 3, giving "[b".
        int to = str.indexOf(end, from + start.length());
        return to < 0 ? str.substring(from) : str.substring(from, to);
    }

    public static String substringBetweenExcludingStart(String str, String start, String end) {
        String between = substringBetween(str, start, end);
        // Drops the start marker from that result, so "[b" becomes "b".
        return between == null ? null : between.substring(start.length());
    }

    public static String emptyIfNull(String str) {
        return str == null ? "" : str;
    }

    public static String booleanToFlag(boolean value) {
        return value ? "1" : "0";
    }

    public static String fromBoolean(boolean value) {
        return booleanToFlag(value);
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls count as equal, while null and "" do not.
        return TextUtils.equals(a, b);
    }

    public static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // Locale.US keeps the result independent of the device language, so "i" becomes "I" even
        // under a Turkish locale.
        return str.substring(0, 1).toUpperCase(Locale.US) + str.substring(1);
    }

    /**
     * 1234 gives "1.2K", 2500000 gives "2.5M"; below 1000 the plain number.
     */
    public static String formatNumber(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        } else if (count < 1000000) {
            // For example, 2000 formats as "2.0", which trimZero turns into "2K".
            return trimZero(String.format(Locale.US, "%.1f", count / 1000.0)) + "K";
        } else {
            return trimZero(String.format(Locale.US, "%.1f", count / 1000000.0)) + "M";
        }
    }

    private static String trimZero(String number) {
        return number.endsWith(".0") ? number.substring(0, number.length() - 2) : number;
    }

    /**
     * Parses "a=1&b=2" into a mutable map; an empty or null query gives an empty map.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return params;
        }
        for (String pair : query.split("&")) {
            // Only the first '=' splits, so "k=a=b" maps k to "a=b". A pair with no key, such as
            // "=x", is stored whole as a key with an empty value.
            int index = pair.indexOf('=');
            if (index > 0) {
                // Values are not percent-decoded, and a repeated key keeps its last value.
                params.put(pair.substring(0, index), pair.substring(index + 1));
            } else if (!pair.isEmpty()) {
                params.put(pair, "");
            }
        }
        return params;
    }

    public static Map<String, String> parseUrlParams(String url) {
        int index = url == null ? -1 : url.indexOf('?');
        // A URL without '?' gives an empty map; everything after the '?', including any '#' part,
        // goes to parseQuery.
        return parseQuery(index < 0 ? null : url.substring(index + 1));
    }
}

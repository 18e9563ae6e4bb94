/*
 * Reads the active network through ConnectivityManager and maps it to the TYPE_ codes, names and
 * labels. Every check goes through getActiveInfo, so each one treats a failed lookup as no
 * network. Also checks IPv4 text and finds a local IP from the network interfaces.
 */
package com.calbenor.base.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.calbenor.base.app.AppContext;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.regex.Pattern;

public class NetworkUtils {
    /**
     * These codes are compared by value only, and their numbers carry no order: TYPE_4G is 6,
     * while TYPE_WIFI is 5.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_UNKNOWN = 1;
    public static final int TYPE_2G = 3;
    public static final int TYPE_3G = 4;
    public static final int TYPE_WIFI = 5;
    public static final int TYPE_4G = 6;

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private static NetworkInfo getActiveInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveInfo(AppContext.getAppContext());
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        return getNetworkType() == TYPE_WIFI;
    }

    /**
     * One of TYPE_NONE, TYPE_UNKNOWN, TYPE_2G, TYPE_3G, TYPE_WIFI, TYPE_4G.
     */
    public static int getNetworkType() {
        NetworkInfo info = getActiveInfo(AppContext.getAppContext());
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // Any other connected transport, such as ethernet, gives TYPE_UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_4G;
            // Every other mobile subtype, including unknown or future ones, counts as 3G.
            default:
                return TYPE_3G;
        }
    }

    /**
     * "wifi", "2G", "3G", "4G", or "" without a connection or on another transport.
     */
    public static String getNetworkTypeName(Context context) {
        switch (getNetworkType()) {
            case TYPE_WIFI:
                return "wifi";
            case TYPE_2G:
                return "2G";
            case TYPE_3G:
                return "3G";
            case TYPE_4G:
                return "4G";
            // TYPE_NONE and TYPE_UNKNOWN both give "", so the two cannot be told apart from the
            // name.
            default:
                return "";
        }
    }

    /**
     * The transport name, e.g. "WIFI" or "MOBILE"; "none" without a connection.
     */
    public static String getNetworkTypeLabel(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Unlike getNetworkType, this reads from the given context.
        return info == null || !info.isConnected() ? "none" : info.getTypeName();
    }

    public static String getNetworkSubtypeName(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // The subtype name is reported even when the network is not connected; "" comes back only
        // when no network info is found.
        return info == null ? "" : info.getSubtypeName();
    }

    public static boolean isIpv4Address(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /**
     * The address as text; "" for an IPv6 address when ipv4Only is set.
     */
    public static String formatIpAddress(InetAddress address, boolean ipv4Only) {
        if (address == null || (ipv4Only && !(address instanceof Inet4Address))) {
            return "";
        }
        return address.getHostAddress();
    }

    /**
     * The first non-loopback address of this device, "" when there is none.
     */
    public static String getLocalIpAddress(boolean ipv4Only) {
        try {
            // The first interface and address in system order win, so with ipv4Only false a
            // link-local IPv6 address can be returned.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        String ip = formatIpAddress(address, ipv4Only);
                        if (!ip.isEmpty()) {
                            return ip;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when there is no usable address, or after any exception while listing the
        // interfaces.
        return "";
    }
}

/*
 * Static helpers that query the Android device and app environment: installed packages and APK
 * paths, the clipboard, media scanning, window flags, intent resolvers, ROM properties, telephony
 * identifiers, Wi-Fi and network hardware addresses, and string resources. Methods that take no
 * Context reach system services through AppContext.getAppContext(). Many lookups catch exceptions,
 * pass them to logException or Logger, and return a fallback such as false, null, "", "unknown" or
 * "ID", so callers should test for those values rather than catch exceptions. getGatewayMac chains
 * getGatewayIp, intToIp and readArpMac to turn the DHCP gateway address into a MAC address from
 * the kernel ARP table.
 */
package com.calbenor.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidUtil {
    /**
     * Asks PackageManager for the application info and treats any exception, such as
     * NameNotFoundException, as not installed. The GET_UNINSTALLED_PACKAGES flag also counts
     * packages that were uninstalled with their data kept. Null or empty names return false
     * without a query.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isPkgInstalled = false;
        if (packageName == null || "".equals(packageName)) {
            return isPkgInstalled;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            isPkgInstalled = true;
        } catch (Exception e) {
            logException(e);
        }
        return isPkgInstalled;
    }

    /**
     * Performs the same lookup as isPackageInstalled, with the same flag and fallbacks, so both
     * give the same answer for the same name.
     */
    public static boolean isPackageExists(Context context, String pkgName) {
        boolean isPkgInstalled = false;
        if (pkgName == null || "".equals(pkgName)) {
            return isPkgInstalled;
        }
        try {
            context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            isPkgInstalled = true;
        } catch (Exception e) {
            logException(e);
        }
        return isPkgInstalled;
    }

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException; the result is
     * the root content frame that setContentView fills.
     */
    public static View getContentView(Context context) {
        return ((Activity) context).findViewById(android.R.id.content);
    }

    /**
     * Null or empty text returns false. Other text is trimmed before copying, so "  abc " is
     * stored as "abc". Text made only of spaces passes the emptiness check, so it is copied as an
     * empty clip and true is returned.
     */
    public static boolean copyToClipboard(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            ClipboardManager myClipboard;
            myClipboard = (ClipboardManager) AppContext.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (myClipboard == null) {
                return false;
            }
            myClipboard.setPrimaryClip(ClipData.newPlainText(null, txt.trim()));
            return true;
        }
        return false;
    }

    /**
     * Reads only the first item of the primary clip. Returns "" when there is no clipboard
     * service, no clip or no text, so callers never receive null.
     */
    public static String getClipboardText() {
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) AppContext.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (myClipboard != null) {
            ClipData primaryClip = myClipboard.getPrimaryClip();
            if (primaryClip != null) {
                ClipData.Item itemAt = primaryClip.getItemAt(0);
                if (itemAt != null && itemAt.getText() != null) {
                    return itemAt.getText().toString();
                }
            }
        }
        return "";
    }

    /**
     * Returns the sourceDir of the installed APK, or null when the package is unknown or the
     * lookup throws.
     */
    public static String getApkPath(Context context, String packageName) {
        String path = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                path = packageInfo.applicationInfo.sourceDir;
            }
        } catch (Exception e) {
            logException(e);
        }
        return path;
    }

    /**
     * Makes the media store aware of a saved file, choosing the mechanism by SDK level.
     */
    public static void scanMediaFile(String savePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The scanner calls back with the file's content URI once the scan completes, and that
            // URI is then sent as a scan-file broadcast.
            MediaScannerConnection.scanFile(AppContext.getAppContext(), new String[]{savePath}, null, (s, uri) -> {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(uri);
                AppContext.getAppContext().sendBroadcast(scanIntent);
            });
        } else {
            // Before KitKat a media-mounted broadcast carrying the file URI from FileUtils.getUri
            // is sent instead; failures are printed and ignored.
            try {
                AppContext.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, FileUtils.getUri(savePath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tests the FLAG_FULLSCREEN bit of the window's layout flags; a null activity, window or
     * attributes object yields false.
     */
    public static boolean isFullScreen(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getAttributes() != null) {
            return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        return false;
    }

    /**
     * Returns the number of activities the package manager resolves for the intent, or zero when
     * the list is null.
     */
    public static int countResolvers(Context context, Intent intent) {
        int count = 0;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        if (resolveInfoList != null) {
            count = resolveInfoList.size();
        }
        return count;
    }

    /**
     * Loads build.prop from the system root directory as a Properties file and reports true when
     * any of the three MIUI keys is present.
     */
    public static boolean isMiui() {
        boolean mIsMiui;
        FileInputStream is = null;
        try {
            File file = new File(Environment.getRootDirectory(), "build.prop");
            is = new FileInputStream(file);

            Properties prop = new Properties();
            prop.load(is);

            mIsMiui = prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null;

        } catch (IOException e) {
            logException(e);
            // An unreadable file returns false; the finally block still closes the stream on this
            // path as well as on success.
            return false;
        } finally {
            IoUtils.closeQuietly(is);
        }
        return mIsMiui;
    }

    /**
     * Falls back in order through SIM country, network country and default-locale country,
     * upper-casing the first non-empty one; a SIM reporting "my" gives "MY". "ID" remains when all
     * three are empty, when a call throws, or when the telephony service is missing, in which case
     * the locale is never consulted.
     */
    public static String getCountryCode() {
        String retStr = "ID";
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String tmpStr = tm.getSimCountryIso();
                if (!TextUtils.isEmpty(tmpStr)) {
                    retStr = tmpStr.toUpperCase();
                } else {
                    tmpStr = tm.getNetworkCountryIso();
                    if (!TextUtils.isEmpty(tmpStr)) {
                        retStr = tmpStr.toUpperCase();
                    } else {
                        tmpStr = Locale.getDefault().getCountry();
                        if (!TextUtils.isEmpty(tmpStr)) {
                            retStr = tmpStr.toUpperCase();
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return retStr;
    }

    /**
     * Returns the registered network operator's name, or "" when it is empty, the service is
     * missing or the call throws.
     */
    public static String getOperatorName() {
        String retStr = "";
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String tmpStr = tm.getNetworkOperatorName();
                if (!TextUtils.isEmpty(tmpStr)) {
                    retStr = tmpStr;
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return retStr;
    }

    /**
     * Whatever getDeviceId returns replaces the empty default, even null. "" remains only when the
     * telephony service is missing or the call throws, as with a SecurityException when the
     * phone-state permission is absent.
     */
    @SuppressLint("MissingPermission")
    public static String getImei() {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) AppContext.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            logException(e);
        }
        return imei;
    }

    /**
     * Same pattern as getImei, returning the subscriber ID from getSubscriberId.
     */
    @SuppressLint("MissingPermission")
    public static String getImsi() {
        String imsi = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) AppContext.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imsi = telephonyManager.getSubscriberId();
            }
        } catch (Exception e) {
            logException(e);
        }
        return imsi;
    }

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    /**
     * Returns "unknown" when no interface is named wlan0, when its hardware address is empty, or
     * when enumeration throws.
     */
    public static String getMacAddress() {
        try {
            String mac = "unknown";
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // The interface name is matched without regard to case, and only the first wlan0
                // match is used.
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (CollectionUtils.isEmpty(macBytes)) {
                        return "unknown";
                    }
                    StringBuilder macText = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints a negative byte in unsigned form, so the bytes {0x02, -1,
                        // 0x1A} become "02:FF:1A" once the final colon is removed.
                        macText.append(String.format("%02X:", b));
                    }
                    // Drops the trailing colon left by the last "%02X:" entry.
                    if (macText.length() > 0) {
                        macText.deleteCharAt(macText.length() - 1);
                    }
                    mac = macText.toString();
                    break;
                }
            }
            return mac;
        } catch (Exception ex) {
        }
        return "unknown";
    }

    public static String getAndroidId() {
        return Settings.System.getString(AppContext.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The first octet is taken from the lowest byte, so 0x0101A8C0 gives 192.168.1.1.
     * Locale.ENGLISH keeps ASCII digits whatever the default locale is.
     */
    private static String intToIp(int i) {
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                i & 0xFF, (i >> 8) & 0xFF,
                (i >> 16) & 0xFF, (i >> 24) & 0xFF);
    }

    /**
     * Reads the gateway address from the Wi-Fi DHCP info; returns null when the Wi-Fi service or
     * the DHCP info is missing.
     */
    private static String getGatewayIp() {
        WifiManager wm = (WifiManager) AppContext.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            if (dhcpInfo != null) {
                return intToIp(dhcpInfo.gateway);
            }
        }
        return null;
    }

    /**
     * Looks up the MAC address that the ARP table holds for the Wi-Fi gateway IP; readArpMac
     * returns "" when no entry matches.
     */
    public static String getGatewayMac() {
        String gatewayIp = getGatewayIp();
        return readArpMac(gatewayIp);
    }


    /**
     * Scans /proc/net/arp for the first line belonging to the IP and returns its hardware-address
     * column. Returns "" when no line matches, when the IP check returns early, or when opening or
     * reading fails; any Throwable is logged rather than thrown.
     */
    private static String readArpMac(String ip) {
        String mac = "";
        try {
            if (CollectionUtils.isEmpty(ip)) {
                Logger.error("ip is null");
                return mac;
            }

            String regex = String.format("^%s\\s+0x1\\s+0x2\\s+([:0-9a-fA-F]+)\\s+\\*\\s+\\w+$", ip.replace(".", "\\."));
            if (CollectionUtils.isEmpty(regex)) {
                return mac;
            }

            Pattern pattern = Pattern.compile(regex);
            // The try-with-resources closes the reader even when the loop breaks out early on a
            // match.
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"), 8 * 1024)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.matches()) {
                        mac = matcher.group(1);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("Can't open/read file ARP: " + e.getMessage());
        }

        return mac;
    }

    /**
     * Returns the BSSID of the current Wi-Fi connection, or null when there is no Wi-Fi service or
     * no connection info.
     */
    public static String getBssid() {
        WifiManager wm = (WifiManager) AppContext.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getBSSID();
            }
        }
        return null;
    }


    /**
     * Any input that Integer.parseInt rejects, including null, surrounding spaces and decimals,
     * yields defaultInt. For example, "42" gives 42, while "4.2" or " 7" give the default.
     */
    public static int parseIntOr(String intStr, int defaultInt) {
        int value = defaultInt;
        try {
            value = Integer.parseInt(intStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Records only the exception's toString at debug level under the AndroidUtil tag, without a
     * stack trace.
     */
    private static void logException(Exception e) {
        Logger.debug("AndroidUtil", e.toString());
    }


    public static boolean isFragmentDetached(Fragment fragment) {
        // True when the fragment is null, when getActivity() returns null, or when its Activity
        // is finishing.
        return fragment == null || (fragment != null && fragment.getActivity() == null) || (fragment != null && fragment.getActivity() != null && isActivityFinishing(fragment.getActivity()));
    }

    /**
     * A null activity counts as not finishing here, whereas isFragmentDetached treats a null
     * fragment as detached.
     */
    public static boolean isActivityFinishing(Activity target) {
        return target != null && target.isFinishing();
    }

    /**
     * Resolves the resource through the application context, so no Activity is needed.
     */
    public static String getString(int resId) {
        return AppContext.getAppContext().getString(resId);
    }

}

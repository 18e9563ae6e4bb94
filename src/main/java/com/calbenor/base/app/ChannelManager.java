/*
 * Stores a channel id and a sub-channel in SpUtil, both reading as "gp" when unset. initChannel
 * fills them only when no channel id is stored yet, using the manifest meta-data "CHANNEL": "gp"
 * or a missing value gives gp/gp, and any other value gives "others" with that value as the
 * sub-channel. DebugSettings can overwrite both through setMusicianChannel and setSubChannelOrGp.
 */
package com.calbenor.base.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.SpUtil;

public class ChannelManager {

    public static String getChannelId() {
        return SpUtil.getString("channel_id", "gp");
    }

    public static void setSubChannel(String value) {
        SpUtil.putString("sub_channel", value);
    }

    public static String getSubChannel() {
        return SpUtil.getString("sub_channel", "gp");
    }

    /**
     * Lower-cases the sub-channel before the prefix check, so the match ignores case.
     */
    public static boolean isVmateMusician() {
        return getSubChannel().toLowerCase().startsWith("vmate_musician");
    }

    /**
     * Exact, case-sensitive match, unlike the prefix check above.
     */
    public static boolean isMusician() {
        return "musician".equals(getSubChannel());
    }

    static void setMusicianChannel(boolean isMusician) {
        if (isMusician) {
            setChannelId("others");
            setSubChannel("musician");
        } else {
            setChannelId("gp");
            setSubChannel("gp");
        }
    }

    /**
     * Reads with an empty default, not "gp", so it can tell whether a channel was ever stored; a
     * stored choice is never replaced. For example, manifest value "abc" gives channel_id "others"
     * and sub_channel "abc".
     */
    static void initChannel() {
        String channel_id = SpUtil.getString("channel_id", "");
        if (CollectionUtils.isEmpty(channel_id)) {
            String manifestChannel = readChannelFromManifest();

            if (CollectionUtils.isEmpty(manifestChannel)) {
                manifestChannel = "gp";
            }

            if ("gp".equals(manifestChannel)) {
                setChannelId("gp");
                setSubChannel("gp");
            } else {
                setChannelId("others");
                setSubChannel(manifestChannel);
            }
        }
    }

    private static void setChannelId(String value) {
        SpUtil.putString("channel_id", value);
    }

    private static String readChannelFromManifest() {
        String result = null;
        // Depends on AppContext.init having stored the context.
        Context context = AppContext.getAppContext();
        try {
            PackageManager pm;
            String pkgName;
            ApplicationInfo appInfo;
            // 获取context的包管理者
            pm = context.getPackageManager();
            if (pm != null) {
                // 获取应用包名
                pkgName = context.getPackageName();
                // 获取应用信息
                appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    result = appInfo.metaData.getString("CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves the result null, which initChannel treats as "gp".
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always sets the channel id to "gp", unlike initChannel, which uses "others" for any non-gp
     * value. An empty argument resets the sub-channel to "gp" as well.
     */
    static void setSubChannelOrGp(String channel) {
        if (!CollectionUtils.isEmpty(channel)) {
            setChannelId("gp");
            setSubChannel(channel);
        } else {
            setChannelId("gp");
            setSubChannel("gp");
        }
    }
}

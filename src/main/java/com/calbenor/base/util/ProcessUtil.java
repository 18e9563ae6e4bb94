/*
 * Finds the name of the running process and whether it is the app's main process, caching both in
 * static fields after the first lookup. The name comes from ActivityManager's running-process
 * list, then from /proc/<pid>/cmdline, and finally falls back to "unknown". Because of that
 * fallback the name is never empty, and the cache is filled on the first call.
 */
package com.calbenor.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.calbenor.base.app.AppContext;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public class ProcessUtil {

    private static String processNameCache;
    /**
     * Boxed so that null means not yet computed.
     */
    private static Boolean mainProcessCache;

    public static String getCurrentProcessName() {
        String processName = processNameCache;
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessName(android.os.Process.myPid());
            processNameCache = processName;
        }
        return processName;
    }

    public static String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) AppContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = null;
        if (l != null) {
            i = l.iterator();
        }
        String processName = null;
        if (i != null) {
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = i.next();
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }

        // 从ActivityManager取不到时读取/proc下的cmdline
        if (TextUtils.isEmpty(processName)) {
            FileInputStream is = null;
            InputStreamReader ri = null;
            BufferedReader r = null;
            try {
                is = new FileInputStream("/proc/" + pid + "/cmdline");
                // ISO-8859-1 maps every byte to one character, so decoding cannot fail on unusual
                // bytes.
                ri = new InputStreamReader(is, "iso-8859-1");
                r = new BufferedReader(ri);
                processName = r.readLine();
                if (processName != null) {
                    // cmdline ends in NUL bytes, and trim removes every character up to U+0020,
                    // NUL included, leaving just the name.
                    processName = processName.trim();
                }
            } catch (IOException ignored) {
            } finally {
                IoUtils.closeQuietly(r);
                IoUtils.closeQuietly(ri);
                IoUtils.closeQuietly(is);
            }
        }

        if (TextUtils.isEmpty(processName)) {
            processName = "unknown";
        }

        return processName;
    }

    public static boolean isMainProcess() {
        Boolean mainProcess = mainProcessCache;
        if (mainProcess == null) {
            // Secondary processes are named the package plus a suffix such as ":remote", so only
            // the process whose name equals the package name counts as main.
            mainProcess = AppContext.getAppContext().getPackageName().equals(getCurrentProcessName());
            mainProcessCache = mainProcess;
        }
        return mainProcess;
    }

}

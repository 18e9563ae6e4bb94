// Stand-in for the crash SDK (not served by any registry; its native crashsdk library is not faked): it takes the calls, writes and uploads no crash log.
package com.uc.crashsdk.export;

import android.content.Context;

import java.util.concurrent.Callable;

public class CrashApi {
    private CrashApi() {
    }

    public static CrashApi createInstance(Context context, CustomInfo customInfo, VersionInfo versionInfo,
            ICrashClient client, String uploadUrl, boolean enableJavaLog, boolean enableNativeLog,
            boolean enableAnrLog) {
        return new CrashApi();
    }

    public void setForeground(boolean foreground) {
    }

    public void setNewInstall() {
    }

    public void onExit() {
    }

    public void registerThread(int logType, String threadName) {
    }

    public void uploadCrashLogs() {
    }

    public void reportCrashStats(boolean onlyCurrentProcess) {
    }

    public void addHeaderInfo(String key, String value) {
    }

    public void registerInfoCallback(String category, int logType, Callable<String> callback) {
    }

    // No crash has been caught: no log is ever generated here.
    public Throwable getUncaughtException() {
        return null;
    }

    public void crashSoLoaded() {
    }
}

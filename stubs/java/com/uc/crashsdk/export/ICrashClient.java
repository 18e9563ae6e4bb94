// Stand-in for the crash SDK's client callback interface (not served by any registry): the callbacks the app implements.
package com.uc.crashsdk.export;

import java.io.File;

public interface ICrashClient {
    void onLogGenerated(File file, String type);

    void onClientProcessLogGenerated(String processName, File file, String type);

    File onBeforeUploadLog(File file);

    String onGetCallbackInfo(String category, boolean isJava);

    void onCrashRestarting(boolean isJava);

    void onAddCrashStats(String processName, int pid, int count);
}

/*
 * Wraps a single crash SDK CrashApi: the private constructor creates it with crash log settings,
 * version info, this object as the ICrashClient callback and an upload endpoint, then attaches
 * device, app, channel and user headers. The public methods forward foreground state, new-install
 * and exit notices, log uploads and crash stat reports to the API, and most of them print
 * exceptions instead of throwing them. initNative loads the native crash library and registers the
 * main thread, so it has to run after construction. The client callbacks log SDK events, pass
 * crash counts to AnalyticsReporter and add a graphics capability summary to crash info.
 */
package com.calbenor.android.core.manager;

import com.garbeto.media.facade.DeviceCapability;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.performance.AnalyticsReporter;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.ChannelManager;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.model.user.User;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.log.Logger;
import com.uc.crashsdk.export.CrashApi;
import com.uc.crashsdk.export.CustomInfo;
import com.uc.crashsdk.export.ICrashClient;
import com.uc.crashsdk.export.VersionInfo;

import java.io.File;
import java.util.concurrent.Callable;

public class CrashReporter implements ICrashClient {

    private static volatile CrashReporter instance = null;
    /**
     * Static but set by the constructor, so it stays null until getInstance has run once; every
     * instance method depends on it.
     */
    private static CrashApi crashApi = null;
    private static boolean foreground = false;

    private CrashReporter() {
        crashApi = CrashApi.createInstance(AppContext.getAppContext(),
                createCustomInfo(),
                createVersionInfo(),
                this,
                "http://crash-upload.example:8012/upload",
                true,
                true,
                true
        );

        addHeaderInfo();
    }

    public static CrashReporter getInstance() {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }

        return instance;
    }


    public void setForeground(boolean foreground) {
        CrashReporter.foreground = foreground;
        crashApi.setForeground(foreground);
    }

    public void markNewInstall(){
        crashApi.setNewInstall();
    }

    /**
     * ActivityTracker calls this when its last activity record is removed; a failure is printed so
     * it does not escape from the lifecycle callback.
     */
    public void notifyExit(){
        try {
            crashApi.onExit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerMainThread(){
        try{
            crashApi.registerThread(17, "");
        }catch (Exception e){
           e.printStackTrace();
        }
    }

    public void uploadLogs(){
        try{
            crashApi.uploadCrashLogs();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void reportCrashStats(){
        try{
            crashApi.reportCrashStats(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private CustomInfo createCustomInfo() {
        CustomInfo customInfo = new CustomInfo();
        customInfo.mCrashLogsFolderName = StoragePaths.getCrashPath();
        customInfo.mAppId = "YOUR_CRASHSDK_APP_ID";
        customInfo.mBackupLogs = true;
        customInfo.mIsInternational = true;
        customInfo.mPrintStackInfos = true;
        customInfo.mLogsBackupPathName = "";
        customInfo.mEnableStatReport = true;
        customInfo.mZipLog = true;
        customInfo.mUploadUcebuCrashLog = false;
        customInfo.mDebug = true;
        return customInfo;
    }

    private VersionInfo createVersionInfo() {
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.mVersion = AppSettings.getAppVersion();
        versionInfo.mBuildId = "190402181629";
        Logger.debug("CrashDataManager", "getVersionInfo: 190402181629");
        return versionInfo;
    }

    @Override
    public void onLogGenerated(File file, String s) {
        Logger.info("CrashDataManager", "onLogGenerated");
    }

    @Override
    public void onClientProcessLogGenerated(String s, File file, String s1) {

    }

    @Override
    public File onBeforeUploadLog(File file) {
        Logger.info("CrashDataManager", "onBeforeUploadLog=" + file.getAbsolutePath());
        // Returning the given file unchanged hands the same log back to the SDK for upload.
        return file;
    }

    @Override
    public String onGetCallbackInfo(String s, boolean b) {
        return null;
    }

    @Override
    public void onCrashRestarting(boolean isJava) {
        Logger.info("CrashDataManager", " isJava: " + isJava);
    }

    @Override
    public void onAddCrashStats(String s, int pid, int count) {
        // Forwards each process crash count that the SDK reports to analytics.
        AnalyticsReporter.reportProcessCrash(s, pid, count);
    }

    private void addHeaderInfo()
    {
        crashApi.addHeaderInfo("utdid", AppSettings.getUtdid());
        crashApi.addHeaderInfo("versionname", AppSettings.getAppVersion());
        // Concatenating with "" turns the numeric version code into a string.
        crashApi.addHeaderInfo("versioncode", "" + AppSettings.getVersionCode());

        crashApi.addHeaderInfo("brand", AppSettings.getBrand());
        crashApi.addHeaderInfo("model", AppSettings.getModel());
        crashApi.addHeaderInfo("clientID", AppSettings.getClientId());
        crashApi.addHeaderInfo("country", AppSettings.getCountryCode());
        crashApi.addHeaderInfo("channel", ChannelManager.getChannelId());
        crashApi.addHeaderInfo("subChannel", ChannelManager.getSubChannel());

        crashApi.addHeaderInfo("gitcommitid", "d01656ca2");
        crashApi.addHeaderInfo("jenkinstaskid", "1329");
        crashApi.addHeaderInfo("buildtime", "2019-04-02 18:16:26");

        // This method runs once, from the constructor, so the user id headers are added only if
        // the user manager already has a user at that moment; a user that appears later is not
        // added.
        User user = ServiceRegistry.getUserManager().getUser();

        if(user != null){
            crashApi.addHeaderInfo("Uid", user.getUid());
            crashApi.addHeaderInfo("MageId", user.getMageId());
        }

        // The callable runs when the SDK collects info, not here; it joins key:value pairs with
        // semicolons, in the form sdkVN:...;sdkVC:...;glRenderer:...;glVersion:....
        crashApi.registerInfoCallback("OpenGLES i:", 17, new Callable<String>() {
            @Override
            public String call() throws Exception {

                StringBuilder sb = new StringBuilder();

                sb.append("sdkVN:").append(DeviceCapability.getVersionName())
                        .append(";sdkVC:").append(DeviceCapability.getVersionCode())
                        .append(";glRenderer:").append(DeviceCapability.getGlRenderer())
                        .append(";glVersion:").append(DeviceCapability.getGlVersion());
                // MediaCodec support is queried only on API level 18 and above.
                if (AndroidUtil.isSdkAtLeast(18)) {
                    sb.append(";supportCodec:").append(DeviceCapability.canUseMediaCodec());
                }

                // When the SDK holds an uncaught Java exception, its message is also sent to
                // analytics while this info is being built.
                if (crashApi.getUncaughtException() != null) {
                    String javaCrash = crashApi.getUncaughtException().getMessage();

                    AnalyticsReporter.reportCrash(javaCrash);
                }

                return sb.toString();
            }
        });
    }

    public void initNative(){
        try {
            // The library must be loaded before crashSoLoaded tells the SDK that its native part
            // is present; catching Throwable keeps an UnsatisfiedLinkError from reaching the
            // caller.
            System.loadLibrary("crashsdk");

            crashApi.crashSoLoaded();
            // Main-thread registration needs the native library, so it runs only after the load
            // has succeeded.
            registerMainThread();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}

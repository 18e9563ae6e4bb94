// Stand-in for the crash SDK's settings holder (not served by any registry): the fields the app sets.
package com.uc.crashsdk.export;

public class CustomInfo {
    public String mCrashLogsFolderName;
    public String mAppId;
    public boolean mBackupLogs;
    public boolean mIsInternational;
    public boolean mPrintStackInfos;
    public String mLogsBackupPathName;
    public boolean mEnableStatReport;
    public boolean mZipLog;
    public boolean mUploadUcebuCrashLog;
    public boolean mDebug;
}

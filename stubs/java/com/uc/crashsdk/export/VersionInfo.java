// Stand-in for the crash SDK's version holder (not served by any registry): the fields the app sets.
package com.uc.crashsdk.export;

public class VersionInfo {
    public String mVersion;
    public String mBuildId;
}

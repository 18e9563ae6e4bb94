package com.calbenor.android.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbenor.android.core.manager.CrashReporter;
import com.calbenor.base.util.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 用于接收App的安装和更新广播
 *
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("PackageChangeReceiver", "ReceiverTest, action: " + action);
        // Only install and replace broadcasts go on. Every other action returns before the data
        // string is read.
        if (!Intent.ACTION_PACKAGE_ADDED.equals(action) && !Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            return;
        }

        String my = context.getPackageName();
        // The data string has the form "package:<name>". For example, "package:com.example.app"
        // becomes "com.example.app", which can then be compared with our own package name.
        String change = intent.getDataString().replace("package:", "");
        Logger.info("PackageChangeReceiver", "ReceiverTest, my: " + my + ", change: " + change);

        // 本应用被安装或更新时，创建新安装标识文件
        if (my.equals(change)) {
            Logger.info("PackageChangeReceiver", "CrashAPI.setNewInstall");
            // The CrashReporter flag is set before the marker file is touched, so it is set even if
            // file creation fails.
            CrashReporter.getInstance().markNewInstall();

            // A marker file in the app data directory. It is created only when absent, so a later
            // install or update leaves the existing file in place.
            String installFilePath = context.getApplicationInfo().dataDir + "/NewInstall";
            File installFile = new File(installFilePath);
            if (!installFile.exists()) {
                try {
                    installFile.createNewFile();
                } catch (IOException e) {
                    // A creation failure is passed to printStackTrace and is not retried.
                    e.printStackTrace();
                }
            }
        }
    }
}

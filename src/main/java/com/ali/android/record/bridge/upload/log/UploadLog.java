/*
 * Sends upload log lines to Logger under one fixed tag, with errors at error level and info at
 * debug level.
 */
package com.ali.android.record.bridge.upload.log;

import com.calbenor.base.util.log.Logger;

public class UploadLog {
    private static final String TAG = "MG_Upload";

    public static void logError(String msg) {
        Logger.error(TAG, msg);
    }

    public static void logInfo(String msg) {
        Logger.debug(TAG, msg);
    }
}

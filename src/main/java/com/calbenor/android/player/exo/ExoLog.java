/*
 * Static helpers that write player logs through android.util.Log, each area under its own tag so
 * logcat can be filtered by area. All log at debug level except logDownloadError and logError,
 * which log at error level with the exception's stack trace.
 */
package com.calbenor.android.player.exo;

import android.util.Log;

import com.calbenor.android.player.exo.datasource.load.VideoDownloadRunnable;

public class ExoLog {

    private static final String EXO_FILE = "EXO_FILE";

    private static final String EXO_DOWNLOAD = "EXO_DOWNLOAD";
    private static final String EXO_DOWNLOAD_DETAIL = "EXO_DOWNLOAD_DETAIL";

    private static final String EXO_HANDLER = "EXO_HANDLER";

    private static final String EXO_ERROR = "EXO_ERROR";

    private static final String EXO_CONNECTION = "EXO_CONNECTION";

    public static void logFile(String message) {
        Log.d(EXO_FILE, message);
    }

    public static void logDownload(String key, String action) {
        Log.d(EXO_DOWNLOAD, action + " file:" + key);
    }

    /**
     * Both detail methods share the EXO_DOWNLOAD_DETAIL tag and call runnable.toString(), so
     * runnable must not be null.
     */
    public static void logDownloadDetail(String key, String action, VideoDownloadRunnable runnable) {
        Log.d(EXO_DOWNLOAD_DETAIL, action + " file:" + key + " obj:" + runnable.toString());
    }

    public static void logDownloadError(String key, String action, VideoDownloadRunnable runnable, Exception e) {
        Log.e(EXO_DOWNLOAD_DETAIL, action + " file:" + key + " obj:" + runnable.toString(), e);
    }

    public static void logHandler(String message) {
        Log.d(EXO_HANDLER, message);
    }

    public static void logError(Exception e) {
        Log.e(EXO_ERROR, e.toString(), e);
    }

    public static void logConnection(String source, String action) {
        Log.d(EXO_CONNECTION, action + " " +source);
    }

}

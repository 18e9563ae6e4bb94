/*
 * Static logging front end: each debug, error or info call goes to logcat and to registered
 * listeners when the build is a debug or test build, and may also be appended to a log file. The
 * file path does not depend on the build check. It is controlled only by setFileLogEnabled, which
 * starts off false. File writes are queued on one background thread, so the caller returns at once
 * and lines land in call order. Listeners share one weak-reference registry and only hear lines
 * whose tag matches the app's debug filter tag.
 */
package com.calbenor.base.util.log;

import android.util.Log;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.widget.ListenerRegistry;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Logger {
    private static final ExecutorService logExecutor = Executors.newSingleThreadExecutor();
    // 默认不写入日志文件
    private static boolean fileLogEnabled = false;
    private static ListenerRegistry<LogListener> listeners = new ListenerRegistry<>();

    public static void setFileLogEnabled(boolean enabled) {
        fileLogEnabled = enabled;
    }

    public static void debug(String log) {
        debug("mage", log);
    }

    public static void debug(String tag, String log) {
        if (isLogEnabled()) {
            Log.d(tag, log);
            notifyListeners(tag, log);
        }
        // Each file line is a one-letter level, the tag and the message joined by pipes, e.g.
        // debug("net", "ok") writes "d|net|ok".
        writeToFile("d|" + tag + "|" + log);
    }

    public static void error(String log) {
        error("mage", log);
    }

    public static void error(String tag, String log) {
        if (isLogEnabled()) {
            Log.e(tag, log);
            notifyListeners(tag, log);
        }
        writeToFile("e|" + tag + "|" + log);
    }

    public static void info(String tag, String log) {
        if (isLogEnabled()) {
            Log.i(tag, log);
            notifyListeners(tag, log);
        }
        writeToFile("i|" + tag + "|" + log);
    }

    private static boolean isLogEnabled() {
        // Uses the non-short-circuit |, so both checks run on every call; either one being true
        // enables logcat and listener output.
        return AppContext.isDebug() | AppSettings.isTestBuild();
    }

    private static void writeToFile(String log) {
        if (fileLogEnabled) {
            // The timestamp is taken on the calling thread, so it records when the log call
            // happened rather than when the queued write runs.
            final long time = System.currentTimeMillis();
            logExecutor.execute(() -> {
                try {
                    LogFileWriter.writeLog("mage.log", log, false, time);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write is reported to logcat and listeners only, not back to the
                    // file.
                    if (isLogEnabled()) {
                        Log.e("logToFile", "error:" + e.getMessage());
                        notifyListeners("logToFile", "error:" + e.getMessage());
                    }
                }
            });
        }
    }

    private static void notifyListeners(String tag, String log) {
        if (tag.equals(AppContext.getDebugFilterTag()) && listeners != null) {
            listeners.dispatch(listener -> listener.onLog(log));
        }
    }

    public static void addListener(LogListener listener) {
        listeners.addListener(listener);
    }

    public static void removeListener(LogListener listener) {
        listeners.removeListener(listener);
    }

    public interface LogListener {
        void onLog(String log);
    }
}

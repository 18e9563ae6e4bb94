/*
 * Queues analytics JSON lines by priority and uploads them to /gateway/log/v1/add. Priority 1 and
 * 0 lines collect in realtimeLogs and batchLogs, each rewritten to its own directory on every
 * append. A task repeating every 200 ms moves a list into its pending pool once it is old or large
 * enough. It then sends the oldest pooled list when nothing is in flight and the network is
 * available. Priority 999 lines are sent at once and fall back to batchLogs on failure. Lists
 * stored in the two directories are loaded into the pools at construction.
 */
package com.calbenor.base.analytics;

import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.StoragePaths;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.net.policy.MGHttpType;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.network.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class LogSender {

    private LogData realtimeLogs;

    /**
     * True while a sendBatch request is in flight. It is shared by both pools, so at most one list
     * uploads at a time.
     */
    private boolean sending = false;

    private LogData batchLogs;

    private File realtimeDir = new File(StoragePaths.getLogDir() + File.separator + "1");

    private File batchDir = new File(StoragePaths.getLogDir() + File.separator + "0");

    private ArrayList<LogData> pendingBatches;

    private ArrayList<LogData> pendingRealtime;

    /**
     * Runs flushBatch, then flushRealtime, then re-posts itself, so it repeats every 200 ms.
     */
    private Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            flushBatch();
            flushRealtime();
            com.calbenor.base.analytics.manager.LogSender.getInstance().postDelayed(periodicTask, 200);
        }
    };

    /**
     * The pending pools must exist before loadLocalLogs fills them. Loading comes before schedule
     * so that the first tick already sees the stored lists.
     */
    public LogSender() {
        pendingBatches = new ArrayList<>();
        pendingRealtime = new ArrayList<>();
        loadLocalLogs(realtimeDir, pendingRealtime);
        loadLocalLogs(batchDir, pendingBatches);
        schedule();
    }

    private void schedule() {
        com.calbenor.base.analytics.manager.LogSender.getInstance().postDelayed(periodicTask, 200);
    }

    /**
     * On success, the list's file is deleted from the directory matching logType. On failure the
     * file stays, but the list has already left its pool. It is only sent again after
     * loadLocalLogs reads it at a later construction.
     */
    private void sendBatch(int logType, final LogData logData, final String dataJson) {
        sending = true;

        LogSendCallback callback = (success -> {
            if (success) {
                Logger.debug("LogSender", "success, P" + logType + " size: " + logData.size() + " data: " + dataJson);
                if (logType == 1) {
                    logData.deleteFile(realtimeDir);
                } else if (logType == 0) {
                    logData.deleteFile(batchDir);
                }
            } else {
                Logger.debug("LogSender", "failed, P" + logType + " size: " + logData.size() + " data: " + dataJson);
            }
            sending = false;
        });

        postLogs(dataJson, callback);
    }

    /**
     * Sends one line without queuing. On failure the line is appended to batchLogs on the
     * scheduler, so it is retried at priority 0.
     */
    private void sendRealtime(final String dataJson) {
        LogSendCallback callback = (success) -> {
            if (success) {
                Logger.debug("LogSender", "success, PS data: " + dataJson);
            } else {
                Logger.debug("LogSender", "failed, PS data: " + dataJson);
                com.calbenor.base.analytics.manager.LogSender.getInstance().post(() -> {
                    if (batchLogs == null) {
                        batchLogs = new LogData();
                    }
                    appendAndPersist(batchLogs, dataJson, batchDir);
                });
            }
        };
        postLogs(dataJson, callback);
    }

    /**
     * Values other than 1, 0 and 999 match no case, and the line is dropped.
     */
    public void log(int logType, String dataJson) {
        switch (logType) {
            case 1:
                if (realtimeLogs == null) {
                    realtimeLogs = new LogData();
                }
                appendAndPersist(realtimeLogs, dataJson, realtimeDir);
                break;
            case 0:
                if (batchLogs == null) {
                    batchLogs = new LogData();
                }
                appendAndPersist(batchLogs, dataJson, batchDir);
                break;
            case 999:
                sendRealtime(dataJson);
                break;
        }
    }

    /**
     * A line already in the list is not added twice, but the file is rewritten either way.
     */
    private void appendAndPersist(LogData logs, String line, File dir) {
        if (!logs.contains(line)) {
            logs.addLine(line);
        }
        logs.writeToFile(dir);
    }

    /**
     * For example, batchLogs with 11 lines, or older than 10 seconds, moves to pendingBatches
     * unless that pool already holds 100 lists. Either way batchLogs becomes null, and the next
     * line starts a new list and file.
     */
    private void flushBatch() {
        if (batchLogs != null && batchLogs.shouldFlush(10, 10)) {
            if (pendingBatches.size() < 100 && !pendingBatches.contains(batchLogs)) {
                pendingBatches.add(batchLogs);
            }
            batchLogs = null;
        }
        trySend(0, pendingBatches);
    }

    /**
     * Same as flushBatch, with a 60-second, 20-line threshold and a 200-list cap.
     */
    private void flushRealtime() {
        if (realtimeLogs != null && realtimeLogs.shouldFlush(60, 20)) {
            if (pendingRealtime.size() < 200 && !pendingRealtime.contains(realtimeLogs)) {
                pendingRealtime.add(realtimeLogs);
            }
            realtimeLogs = null;
        }
        trySend(1, pendingRealtime);
    }

    /**
     * Files that deserialize to no lines, including unreadable ones, are deleted instead of
     * pooled.
     */
    private void loadLocalLogs(File dir, List<LogData> localPool) {
        FileUtils.makeDirs(dir);
        File[] list = dir.listFiles();
        if (list != null) {
            for (File file : list) {
                if (file != null && file.exists() && file.isFile()) {
                    LogData logData = new LogData();
                    logData.readFromFile(dir, file.getName());
                    if (logData.size() == 0) {
                        logData.deleteFile(dir);
                    } else {
                        localPool.add(logData);
                    }
                }
            }
        }
    }

    private void trySend(int logType, List<LogData> pool) {
        if (!CollectionUtils.isEmpty(pool)) {
            if (!sending && NetworkUtils.isNetworkAvailable()) {
                LogData toSend = pool.get(0);
                pool.remove(toSend);
                String data = AnalyticsUtils.serializeLogs(toSend);
                sendBatch(logType, toSend, data);
            }
        }
    }

    /**
     * log_data is wrapped once more by encodeJsonString. A batch string [a,b] becomes [[a,b]],
     * while a single priority 999 event {e} becomes [{e}].
     */
    private static void postLogs(String logData, LogSendCallback logSendCallback) {

        RequestParams requestParams = new RequestParams();
        requestParams.putParam("resolution", AnalyticsUtils.nullToEmpty(AppSettings.getScreenResolution()));
        requestParams.putParam("log_data", AnalyticsUtils.encodeJsonString(logData));

        HttpClient.enqueue(UrlConfig.buildUrl("/gateway/log/v1/add"), requestParams, new ResponseCallback<BaseApiModel>() {
            @Override
            public void onSuccess(BaseApiModel response) {
                super.onSuccess(response);
                if (null != logSendCallback) {
                    logSendCallback.onResult(true);
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                if (null != logSendCallback) {
                    logSendCallback.onResult(false);
                }
            }
        }, MGHttpType.LOG);
    }

    interface LogSendCallback {
        void onResult(boolean result);
    }
}

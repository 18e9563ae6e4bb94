/*
 * Holds process-wide analytics state: a key/value property map, a common-parameter map, and a
 * LogSender that is created ten seconds after the singleton is built, through postDelayed on the
 * manager-package LogSender. Calls to log made before the sender exists are buffered in two
 * parallel lists. The first log call after the sender exists replays them in arrival order. Each
 * entry carries a priority that LogSender uses to pick its queue.
 */
package com.calbenor.base.analytics;

import com.calbenor.base.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {

    /**
     * Volatile, so the double-checked locking in getInstance never sees a partly built object.
     */
    private static volatile AnalyticsManager instance = null;

    private LogSender logSender;

    /**
     * Index i of pendingTags pairs with index i of pendingLevels, and both become null once
     * replayed.
     */
    private ArrayList<String> pendingTags;

    private ArrayList<Integer> pendingLevels;

    /**
     * Starts false and is set to true by setCommonParams.
     */
    public boolean enabled = false;

    private Map<String, String> properties;

    private Map<String, Object> extras;

    private Map<String, String> commonParams;

    private AnalyticsManager() {
        properties = new HashMap<>();
        extras = new HashMap<>();
        commonParams = new HashMap<>();
        com.calbenor.base.analytics.manager.LogSender.getInstance().postDelayed(
                () -> logSender = new LogSender(), 10000);
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            //LOCK
            synchronized (AnalyticsManager.class) {
                //NULL ?
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    public String getProperty(final String key) {
        if (properties.containsKey(key)) {
            return properties.get(key);
        }
        return null;
    }

    public void setCommonParams(Map<String, String> commonParams) {
        enabled = true;
        this.commonParams.clear();
        this.commonParams.putAll(commonParams);
    }

    public void clearCommonParams() {
        commonParams.clear();
    }

    public Map<String, String> getCommonParams() {
        return commonParams;
    }

    public void putProperty(final String key, final String value) {
        properties.put(key, value);
    }

    public void removeProperty(final String key) {
        if (properties.containsKey(key)) {
            properties.remove(key);
        }
    }

    public void log(final int priority, final String tag) {
        Logger.debug("Analytics", tag);
        logInternal(priority, tag);
    }

    private void logInternal(final int priority, final String tag) {
        // Two calls with the same tag before the sender exists keep only the first, along with its
        // priority. A different tag is appended after it.
        if (logSender == null) {
            if (pendingTags == null && pendingLevels == null) {
                pendingTags = new ArrayList<>();
                pendingLevels = new ArrayList<>();
            }
            if (pendingTags != null && !pendingTags.contains(tag)) {
                pendingTags.add(tag);
                pendingLevels.add(priority);
            }
        } else {
            if (pendingTags != null && pendingLevels != null) {
                for (int i = 0; i < pendingTags.size(); i++) {
                    logSender.log(pendingLevels.get(i), pendingTags.get(i));
                }
                pendingTags = null;
                pendingLevels = null;
            }
            logSender.log(priority, tag);
        }
    }


}

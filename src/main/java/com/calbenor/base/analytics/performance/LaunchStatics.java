/*
 * A single enum constant holds the name of the last activity marked as started, plus two
 * timestamps keyed by HASH_ATTACH and ON_CREATE. Each mark overwrites the previous one, so only
 * the latest launch is kept.
 */
package com.calbenor.base.analytics.performance;

import java.util.HashMap;
import java.util.Map;

/**
 * 存放启动耗时信息
 */
public enum LaunchStatics {

    INSTANCE;

    public static final int HASH_ATTACH = 1;
    public static final int ON_CREATE = 2;

    //当前页面名称
    private String currentActivityName;
    private Map<Integer, Long> timeStatics = new HashMap<>();

    public void markActivityStart(String activityName, long time) {
        currentActivityName = activityName;
        timeStatics.put(HASH_ATTACH, time);
    }

    public void markActivityEnd(String activityName, long time) {
        // An end mark is stored only when its name matches the last start mark; a null start or
        // different name leaves ON_CREATE unchanged.
        if (currentActivityName == null || !currentActivityName.equals(activityName)) {
            return;
        }

        timeStatics.put(ON_CREATE, time);
    }
}
